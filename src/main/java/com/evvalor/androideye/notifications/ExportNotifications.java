/*
 * Posts the notifications for video export through a single shared instance. notifyProgress posts
 * an ongoing bar under a caller-chosen untagged id, so repeated calls with that id update one
 * notification. notifySucceeded asks EncoderManager for the recording's pending exports and either
 * notifies or fires each one's PendingIntent. notifyFailed posts under the ExportFailure tag. The
 * nested builders set the text, progress and intents for each of these three states.
 */
package com.evvalor.androideye.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.details.DetailActivity;
import com.evvalor.androideye.encoder.EncoderManager;
import com.evvalor.androideye.encoder.PendingExport;
import com.evvalor.androideye.encoder.service.local.EncoderService;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DebugLogger;

import java.util.Collection;

public class ExportNotifications extends NotificationPoster
{
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static ExportNotifications instance = new ExportNotifications();

    public static ExportNotifications getInstance()
    {
        return instance;
    }

    public void notifyProgress(Context c, RecordingContainer r, int progress, int id)
    {
        Notification n = new ExportProgressNotification(c, r, progress).build();
        this.postNotification(id, n);
    }

    public void notifySucceeded(Context context, RecordingContainer r)
    {
        // Each pending export for this recording is handled on its own, so one success can produce
        // several notifications or sends, or nothing when the collection is empty.
        Collection<PendingExport> pendingIntents =
                EncoderManager
                        .getInstance()
                        .getPendingExports(r.getRecordingId());

        DebugLogger.logDebugIfEnabled(this, "Export succeeded: %s", r.getRecording().getTitle());
        DebugLogger.logDebugIfEnabled(this, "Pending Intents: %d", pendingIntents.size());

        for (PendingExport export : pendingIntents)
        {
            if(export.shouldNotify())
            {
                DebugLogger.logDebugIfEnabled(this, "Showing notification");
                Notification n = new ExportSucceededNotification(context, r, export).build();
                // The id comes from the export itself, so separate exports can show separate
                // notifications.
                this.postNotification(export.getNotificationId(), n);
            }
            else
            {
                DebugLogger.logDebugIfEnabled(this, "Sending to Intent");
                try
                {
                    PendingIntent intent = export.createPendingIntent(
                            AndroidEyeApplication.getInstance(),
                            0, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Sends the intent immediately.
                    intent.send();
                }
                catch (PendingIntent.CanceledException e)
                {
                    // A cancelled PendingIntent is only logged; the loop goes on to the remaining
                    // exports.
                    DebugLogger.logErrorWithThrowable(this, e, "CanceledException in notifySucceeded");
                }
            }
        }
    }

    public void notifyFailed(Context c, RecordingContainer recording)
    {
        Notification n = new ExportFailedNotification(c, recording).build();
        // The long recording id is narrowed to int; under this tag a later failure for the same
        // recording replaces the earlier notification.
        this.postNotification("ExportFailure", (int)recording.getRecordingId(), n);
    }

    public static class ExportProgressNotification extends AppNotificationBuilder
    {
        public ExportProgressNotification(Context context, RecordingContainer r, int progress)
        {
            super(context);

            String progressMessageFormat = context.getResources().getString(R.string.exporting_progress_text);
            String progressMessage = String.format(progressMessageFormat, r.getRecording().getTitle());

            setTicker(context.getString(R.string.exporting_progress_ticker_text));
            setContentTitle(context.getString(R.string.app_name));
            setContentText(progressMessage);
            setWhen(0);
            setOngoing(true);
            // With setOnlyAlertOnce, reposting under the same id updates the bar silently instead
            // of alerting on each step.
            setOnlyAlertOnce(true);
            setAutoCancel(false);
            // Progress is read against a maximum of 100: a value of 40 draws the bar 40 percent
            // full.
            setProgress(100, progress, false);

            // FLAG_ONE_SHOT: the cancel broadcast can be sent only once. Android 12 and later want
            // FLAG_IMMUTABLE or FLAG_MUTABLE on every PendingIntent.
            PendingIntent cancelIntent = PendingIntent.getBroadcast(
                    context, 0, EncoderService.createCancelIntent(r),
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            // Tapping opens DetailActivity with the cancel-export action, while the action button
            // sends the cancel broadcast directly.
            PendingIntent tapIntent = DetailActivity.createPendingIntent(
                    context, "com.evvalor.androideye.actions.ACTION_CANCEL_EXPORT", r);

            setContentIntent(tapIntent);
            addAction(
                    R.drawable.ic_clear_black_24dp,
                    AndroidEyeApplication.getInstance().getString(R.string.cancel),
                    cancelIntent);
        }
    }

    public class ExportSucceededNotification extends AppNotificationBuilder
    {
        /**
         * A private constructor on an inner class: only code in ExportNotifications, here
         * notifySucceeded, builds these.
         */
        private ExportSucceededNotification(Context context, RecordingContainer r, PendingExport pendingExport)
        {
            super(context);
            String notificationTitle = context.getString(R.string.exporting_succeeded_title, r.getRecording().getTitle());

            // The same PendingIntent serves the tap and the share button, so both lead to what the
            // export defined.
            PendingIntent intent = pendingExport.createPendingIntent(
                    AndroidEyeApplication.getInstance(),
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            setTicker(notificationTitle);
            setOnlyAlertOnce(true);
            setAutoCancel(true);
            setContentIntent(intent);
            setContentTitle(notificationTitle);
            setContentText(context.getString(R.string.exporting_succeeded_text));

            addAction(
                    R.drawable.ic_share_black_24dp,
                    context.getString(R.string.exporting_succeeded_share_button_text),
                    intent);
        }
    }

    public class ExportFailedNotification extends AppNotificationBuilder
    {
        private ExportFailedNotification(Context c, RecordingContainer r)
        {
            super(c);
            String s = c.getString(R.string.encoding_failure_text, r.getRecording().getTitle());
            this.setTicker(c.getString(R.string.encoding_failure_ticker_text));
            this.setContentTitle(c.getString(R.string.app_name));
            this.setContentText(s);
            this.setOnlyAlertOnce(true);
            this.setAutoCancel(true);
            // Tapping a failure opens the recording's details with the view action, and
            // auto-cancel removes the notification on tap.
            PendingIntent detailsIntent = DetailActivity.createPendingIntent(c, "android.intent.action.VIEW", r);
            this.setContentIntent(detailsIntent);
        }
    }
}
