package com.evvalor.androideye.share;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.encoder.EncoderManager;
import com.evvalor.androideye.encoder.PendingExport;
import com.evvalor.androideye.encoder.service.local.EncoderService;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ToastUtils;

/**
 * The recording menu's share and export: a recording goes to other apps as its export, a
 * smaller MP4 made in the background by the export service. When the export is there and
 * nothing is re-making it, it is sent at once; otherwise it is sent when the export succeeds.
 */
public class ShareHelper
{
    /**
     * Starts (re)making the recording's export. Until the export service ends it, share and export
     * wait for it rather than send an old file.
     */
    public static void prepareExport(Context context, RecordingContainer container)
    {
        EncoderService.progressCache.publish(container.getRecordingId(), 0f);
        EncoderService.startExport(context, container);
    }

    /**
     * Saves the export to the exports folder and offers it to any app: at once through a chooser
     * when it is ready, else through a notification when it is made.
     */
    public static void export(FragmentActivity activity, RecordingContainer container)
    {
        send(activity, container, null, true);
    }

    /**
     * Asks which app to send the recording to, then sends its export there (when it is made, if
     * it is not yet).
     */
    public static void share(final FragmentActivity activity, final RecordingContainer container)
    {
        final ShareTargetAdapter adapter = new ShareTargetAdapter(activity);
        adapter.addAll(ShareUtils.getVideoShareTargets(activity));
        if (adapter.isEmpty())
        {
            ToastUtils.showShortResource(activity, R.string.share_no_apps);
            return;
        }
        new AlertDialog.Builder(activity)
            .setTitle(R.string.share_choose_app)
            .setAdapter(adapter, (dialog, which) ->
            {
                ActivityInfo info = adapter.getItem(which);
                send(activity, container, new ComponentName(info.packageName, info.name), false);
            })
            .show();
    }

    /**
     * Sends the web link of the locker that holds a recording in the cloud, through a chooser.
     */
    public static void shareLink(FragmentActivity activity, String lockerId)
    {
        String link = CoachsEyeServerInfo.getBaseUriBuilder().appendPath("lockers").appendPath(lockerId).build().toString();
        Intent send = ShareUtils.createLinkIntent(activity.getString(R.string.share_link_subject), link);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_choose_app)));
    }

    /**
     * Sends the export to target (a chooser when null) now if it is ready, else when the export
     * service has made it.
     *
     * @return true when it was sent at once.
     */
    static boolean send(Context context, RecordingContainer container, ComponentName target, boolean notify)
    {
        long recordingId = container.getRecordingId();
        PendingExport pendingExport = new PendingExport(recordingId, target, notify);
        if (!EncoderService.isExporting(recordingId) && ShareUtils.getExportUri(context, recordingId) != null)
        {
            context.startActivity(pendingExport.createIntent(context));
            return true;
        }
        EncoderManager.getInstance().export(context, container, pendingExport);
        ToastUtils.showShort(context, context.getString(notify ? R.string.share_export_notify : R.string.share_export_send,
                                                        container.getRecording().getTitle()));
        return false;
    }

    private ShareHelper()
    {
    }
}
