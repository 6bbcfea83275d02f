/*
 * Keeps one running summary notification for successful imports and one for failed imports. Each
 * result is prepended to successRecordings or failureUris, and the matching notification is
 * rebuilt from the whole list and reposted under a fixed tag with id 0, replacing the previous
 * one, so the count and lines grow with each import. Each rebuild registers a clearing receiver
 * through CollectionClearingBroadcastReceiver as the delete intent, so swiping the notification
 * away empties its list and the next result starts again at one. Each result also cancels the
 * import progress notification, and clearFailures empties the failure list and removes its
 * notification.
 */
package com.evvalor.androideye.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.details.DetailActivity;
import com.evvalor.androideye.drawer.DrawerActivity;
import com.evvalor.androideye.encoder.importer.ImporterService;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.StringUtils;

import java.util.ArrayList;

public class ImportNotifications extends NotificationPoster
{
    /**
     * A single eager instance; because the lists live in it, they persist across calls for as long
     * as the class stays loaded.
     */
    private static ImportNotifications instance = new ImportNotifications();
    private final ArrayList<RecordingContainer> successRecordings = new ArrayList<RecordingContainer>();
    private final ArrayList<Uri> failureUris = new ArrayList<Uri>();

    public static ImportNotifications getInstance()
    {
        return instance;
    }

    private void showProgress(Context context)
    {
        // Removes the import progress notification.
        this.cancelNotification("ImportProgress", 0);
    }

    public void onImportSucceeded(Context context, RecordingContainer container)
    {
        this.showProgress(context);
        // Prepending keeps the newest recording first, so the single-item case reads index 0 and
        // the inbox lines run newest to oldest.
        this.successRecordings.add(0, container);

        Notification notification = new ImportSuccessNotification(context).build();
        // Tag ImportSuccess with id 0 is reused, so this replaces the previous summary instead of
        // adding another.
        this.postNotification("ImportSuccess", 0, notification);
    }

    public void onImportFailed(Context context, Uri uri)
    {
        this.showProgress(context);
        this.failureUris.add(0, uri);

        // Built from failureUris after the add, so the new failure is already counted.
        Notification n = new ImportFailureNotification(context).build();
        this.postNotification("ImportFailure", 0, n);
    }

    public void clearFailures()
    {
        // Clearing the list as well as cancelling keeps the next failure notification from
        // counting old entries.
        this.failureUris.clear();
        this.cancelNotification("ImportFailure", 0);
    }

    private class ImportSuccessNotification extends AppNotificationBuilder
    {
        public ImportSuccessNotification(Context context)
        {
            super(context);
            // The receiver captures successRecordings itself, not a copy, so a dismissal empties
            // the live list.
            PendingIntent deleteIntent =
                    CollectionClearingBroadcastReceiver.createClearingIntent(
                            AndroidEyeApplication.getInstance(),
                            successRecordings,
                            "techsmith.action.import.deleteSuccessNotifications");

            setOnlyAlertOnce(true);
            setAutoCancel(false);
            setDeleteIntent(deleteIntent);
            // The badge count equals the list size, e.g. 3 after three imports since the last
            // dismissal.
            setNumber(successRecordings.size());

            // An empty list matches neither branch and keeps only the common settings;
            // onImportSucceeded always adds before building, so it arrives here with at least one
            // entry.
            if (successRecordings.size() == 1)
            {
                RecordingContainer recordingContainer = successRecordings.get(0);

                String message = context.getString(R.string.import_succeeded_title);
                String messageText = String.format(context.getString(R.string.import_succeeded_text), recordingContainer.getRecording().getTitle());

                // The tap and the watch button share one PendingIntent to this recording's
                // details.
                PendingIntent detailIntent = DetailActivity.createPendingIntent(context, "android.intent.action.VIEW", recordingContainer);

                setTicker(message);
                setContentTitle(message);
                setContentText(messageText);
                setContentIntent(detailIntent);
                addAction(
                        R.drawable.ic_launch_black_24dp,
                        context.getString(R.string.import_succeeded_watch_button_text),
                        detailIntent);
            }
            else if (successRecordings.size() > 1)
            {
                // The size is passed both to choose the plural form and as its format argument.
                final String contentText = AndroidEyeApplication.getInstance().getResources().getQuantityString(R.plurals.multi_video_import_count,
                        successRecordings.size(), successRecordings.size());
                final String title = AndroidEyeApplication.getInstance().getString(R.string.multi_video_import_title);

                setTicker(title);
                setContentTitle(title);
                setContentText(contentText);
                // With more than one recording, the tap opens the local videos list in
                // DrawerActivity instead of a single recording.
                Intent videosIntent = new Intent("viewLocalVideos", null, context, DrawerActivity.class);
                // Request code 0 and only the immutable flag: a matching existing PendingIntent is
                // returned unchanged.
                PendingIntent intent = PendingIntent.getActivity(context, 0, videosIntent, PendingIntent.FLAG_IMMUTABLE);
                setContentIntent(intent);

                // Lists every imported recording when the notification is expanded.
                NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
                style.setBigContentTitle(contentText);
                for (RecordingContainer success : successRecordings)
                {
                    style.addLine(success.getRecording().getTitle());
                }

                setStyle(style);
            }
        }
    }

    public static class ImportProgressNotification extends AppNotificationBuilder
    {
        public ImportProgressNotification(Context context, Recording recording, int importProgress)
        {
            super(context);
            setTicker(context.getString(R.string.importing_progress_ticker_text));
            setContentTitle(context.getString(com.torterex.wsdk.R.string.app_name));
            setContentText(String.format(context.getString(R.string.importing_progress_text), recording.getTitle()));
            setWhen(0);
            setOngoing(true);
            setOnlyAlertOnce(true);
            setAutoCancel(false);
            // Progress is read against a maximum of 100.
            setProgress(100, importProgress, false);
        }
    }

    public class ImportFailureNotification extends AppNotificationBuilder
    {
        public ImportFailureNotification(Context context)
        {
            super(context);
            String title;
            PendingIntent deleteIntent =
                    CollectionClearingBroadcastReceiver.createClearingIntent(
                            AndroidEyeApplication.getInstance(),
                            failureUris,
                            "techsmith.action.import.deleteFailNotifications");
            // Only the plural form is chosen here; no format arguments are passed.
            title = AndroidEyeApplication.getInstance().getResources().getQuantityString(R.plurals.video_import_fail_title, failureUris.size());
            setTicker(context.getString(R.string.importing_failure_ticker_text));
            setContentTitle(title);
            setOnlyAlertOnce(true);
            setNumber(failureUris.size());
            setDeleteIntent(deleteIntent);
            setAutoCancel(false);

            // Any count other than one, including zero, takes the else branch with its retry-all
            // action.
            if (failureUris.size() == 1)
            {
                Uri failure = failureUris.get(0);
                // Request code 0 and only the immutable flag: if a matching retry PendingIntent
                // already exists, its earlier extras are kept. The retry-all intent below uses the
                // same code.
                PendingIntent retryIntent =
                        PendingIntent.getService(context,
                                0,
                                ImporterService.createRetryIntent(context, failure),
                                PendingIntent.FLAG_IMMUTABLE);
                // The last path segment is shortened to 14 characters, with the cut in the middle.
                String text = context.getString(R.string.importing_failure_text,
                        StringUtils.ellipsize(failure.getLastPathSegment(), 14,
                                TextUtils.TruncateAt.MIDDLE));
                setContentText(text);
                setContentIntent(retryIntent);
                addAction(R.drawable.ic_custom_replay_white_32dp,
                        context.getString(R.string.retry), retryIntent);
            }
            else
            {
                String text = AndroidEyeApplication.getInstance().getResources()
                        .getQuantityString(R.plurals.multi_video_import_fail_count, failureUris.size(),
                                failureUris.size());

                setContentText(text);

                // A separate list holds the URIs for the retry intent, so it is not the object
                // that a dismissal later clears.
                ArrayList<Uri> failures = new ArrayList<Uri>();

                NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
                style.setBigContentTitle(text);
                for (Uri f : failureUris)
                {
                    // Each line shows only the last path segment, not the full URI.
                    style.addLine(f.getLastPathSegment());
                    failures.add(f);
                }

                setStyle(style);

                PendingIntent retryIntent =
                        PendingIntent.getService(context,
                                0,
                                ImporterService.createRetryIntentForUris(AndroidEyeApplication.getInstance(), failures),
                                PendingIntent.FLAG_IMMUTABLE);
                setContentIntent(retryIntent);
                addAction(R.drawable.ic_custom_replay_white_32dp,
                        context.getString(R.string.import_retry_all), retryIntent);
            }
        }
    }
}
