/*
 * Reacts to the two download result broadcasts. A success hands the downloaded video URI and the
 * broadcast's extras to ImporterService and logs the import start. A failure logs the reason and
 * shows a short toast. Any other action is ignored.
 */
package com.evvalor.androideye.gopro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.encoder.importer.ImporterService;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.analytics.Analytics;

/**
 * Receives a broadcast whenever a GoPro video has been successfully downloaded,
 * or if the download failed.
 */
public class GoProDownloadBroadcastReceiver extends BroadcastReceiver
{
    public static final String ACTION_DOWNLOAD_SUCCEEDED = "com.evvalor.androideye.gopro.ACTION_DOWNLOAD_SUCCEEDED";
    public static final String ACTION_DOWNLOAD_FAILED = "com.evvalor.androideye.gopro.ACTION_DOWNLOAD_FAILED";

    public static final String EXTRA_FAILURE_REASON = "com.evvalor.androideye.gopro.EXTRA_FAILURE_REASON";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (TextUtils.equals(intent.getAction(), ACTION_DOWNLOAD_SUCCEEDED))
        {
            Uri video = intent.getData();
            // The whole extras bundle is forwarded, so any extras the sender attached reach the
            // importer along with the URI.
            ImporterService.startImport(context, video, intent.getExtras());
            Analytics.track(Events.GoPro.IMPORT_STARTED);
        }
        else if (TextUtils.equals(intent.getAction(), ACTION_DOWNLOAD_FAILED))
        {
            // The reason is only tracked; the toast shows the same generic message for every
            // failure.
            String reason = BundleUtils.getString(intent.getExtras(), EXTRA_FAILURE_REASON);
            Analytics.track(Events.GoPro.IMPORT_FAILED, "Failure Reason", reason);
            ToastUtils.showShortResource(context, R.string.import_from_gopro_failed);
        }
    }
}
