/*
 * Imports videos into the app's recordings database from shared streams, text containing web
 * links, deep links and cloud downloads, all handled one intent at a time on the IntentService
 * worker thread. Static start methods build intents that onHandleIntent sends by action to send,
 * retry, import and download handlers, which all end in importFromUri or enqueueDownload. A local
 * file is first imported as is, and if that fails it is repackaged into a new file and imported
 * again, with progress shown in a foreground notification. Downloads are handed to the system
 * DownloadManager, and DownloadTracker and the static observer map carry their state until the
 * finished file comes back through startRemoteImport. Toasts are posted to the main thread through
 * a Handler because the handlers run off it.
 */
package com.evvalor.androideye.encoder.importer;

import android.app.DownloadManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Patterns;
import android.widget.Toast;

import com.getbase.android.db.d.f;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.evvalor.android.rx.NumberUtils;
import com.evvalor.android.video.VideoRepackager;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.FileUtilities.StorageUnavailableException;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.cloud.presentation.VideoItemLookup;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.CloudRecording;
import com.evvalor.androideye.data.Critique;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.data.RemoteRecording;
import com.evvalor.androideye.data.Tags;
import com.evvalor.androideye.data.ThumbnailUpdater;
import com.evvalor.androideye.notifications.ImportNotifications;
import com.evvalor.androideye.notifications.NotificationIdGenerator;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.MediaUtils;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.analytics.Analytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import rx.Observable;

/**
 * Imports videos into the app.
 * <p/>
 * Imports begin from shared content, web links or cloud downloads. The video
 * attributes are recorded into the videos database. A notification shows the
 * progress of the import, and another one tells the user if the import
 * succeeded or failed.
 */
public class ImporterService extends IntentService {

    /**
     * Observers for remote-recording downloads, keyed by DownloadManager id. The map is static and
     * public through takeDownloadObserver, so it outlives any one service instance and may be read
     * from outside the worker thread; the concurrent map covers that.
     */
    private static final ConcurrentHashMap<Long, ImportDownloadObserver>
            downloadObservers = new ConcurrentHashMap<Long, ImportDownloadObserver>();
    /**
     * Built when the service is constructed on the main thread, so posted work runs on the main
     * looper rather than on the IntentService worker thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Removes as well as returns, so each observer is handed out at most once; a second call for
     * the same id, or an id never registered, returns null.
     */
    public static ImportDownloadObserver takeDownloadObserver(final long downloadId) {
        return downloadObservers.remove(downloadId);
    }

    /**
     * Shortcut for creating a service intent to retry failed imports
     * @param context the context the intent is created for
     * @param uris failed imports
     * @return the retry intent
     */
    public static Intent createRetryIntentForUris(Context context,
            Collection<Uri> uris) {
        // The list is copied into an ArrayList before it is put into the intent.
        final Intent service = new Intent(context, ImporterService.class);
        service.putExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(uris));
        service.setAction("com.evvalor.androideye.encoder.importer.actionRetry");
        return service;
    }

    /**
     * retryImport prefers this data URI and only falls back to the EXTRA_STREAM list when no data
     * is set.
     */
    public static Intent createRetryIntent(Context context, Uri uri) {
        final Intent service = new Intent(context, ImporterService.class);
        service.setData(uri);
        service.setAction("com.evvalor.androideye.encoder.importer.actionRetry");
        return service;
    }

    /**
     * Import the recording from the local URI to the optional recording object
     * @param context services will be started from this context
     * @param localUri the file to import
     * @param extras containing: any extras attached to the original intent
     */
    public static void startImport(final Context context,
                                   final Uri localUri,
                                   final Bundle extras) {
        // Extras are added after the data and action, so a caller's bundle can carry the recording
        // and locker ids that tryImportOriginal reads back.
        final Intent service = new Intent(context, ImporterService.class);
        service.setData(localUri);
        service.setAction("com.evvalor.androideye.encoder.importer.Import");
        if (extras != null) {
            service.putExtras(extras);
        }
        context.startService(service);
        DebugLogger.logDebugIfEnabled(ImporterService.class, "Starting service for %s", service);
    }

    /**
     * Same Import action as startImport, but the remoteUri and positive downloadId extras make
     * handleImport load the tracked recording and allow re-downloading if the import fails.
     */
    public static void startRemoteImport(final Context context,
                                         final Uri localUri,
                                         final Uri remoteUri,
                                         final long downloadId) {
        final Intent service = new Intent(context, ImporterService.class);
        service.setData(localUri);
        service.setAction("com.evvalor.androideye.encoder.importer.Import");
        service.putExtra("remoteUri", remoteUri);
        service.putExtra("downloadId", downloadId);
        context.startService(service);
        DebugLogger.logDebugIfEnabled(ImporterService.class, "Starting service for %s", service);
    }

    /**
     * Asynchronously download a recording from the cloud and import it into the
     * locker.
     * @param context the service will be started from this context
     * @param downloadUri a URL from which the video can be downloaded
     * @param item information about the remote recording
     * @param extras containing: any extras attached to the original intent
     */
    public static void startDownload(final Context context,
                                     final Uri downloadUri,
                                     final VideoItem item,
                                     final Bundle extras) {
        // Extras go in first, so the video item written after them replaces any item key that the
        // caller's bundle already held.
        final Intent service = new Intent(context, ImporterService.class);
        if (extras != null) {
            service.putExtras(extras);
        }
        service.setData(downloadUri);
        if (item != null) {
            RecordingIntents.putVideoItem(service, item);
        }
        service.setAction("com.evvalor.androideye.encoder.importer.Download");
        context.startService(service);
        DebugLogger.logDebugIfEnabled(ImporterService.class, "Starting service for %s", service);
    }

    /**
     * The name passed to the superclass names the worker thread.
     */
    public ImporterService() {
        super(ImporterService.class.getSimpleName());
    }

    /**
     * Registration here is paired with the unregister in onDestroy, covering the whole service
     * lifetime.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Events.register(this);
    }

    @Override
    public void onDestroy() {
        Events.unregister(this);
        super.onDestroy();
    }

    /**
     * Toasts have to be shown from a looper thread; this hops from the worker thread to the main
     * thread.
     */
    private void showToastOnMainThread(final String message) {
        mainHandler.post(() -> showToast(message));
    }

    private void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void showToastResource(final int resId) {
        showToastOnMainThread(getString(resId));
    }

    /**
     * Dispatches the intent to the handler for its action.
     * @param intent the imported video
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // Runs on the worker thread, one intent at a time. An unknown action falls through the
        // switch with no effect, while a null action makes the string switch throw
        // NullPointerException, which none of the catch blocks below handle.
        ImporterActivity.logIntent(this, "onHandleIntent", intent);

        try {
            switch (intent.getAction()) {
                /* -- Handle android.intent.action.VIEW --- */
                case Intent.ACTION_VIEW:
                    importFromUri(intent.getData(), intent.getExtras());
                    break;

                /* -- Handle android.intent.action.SEND --- */
                case Intent.ACTION_SEND:
                    handleSend(intent);
                    break;

                /* -- Handle android.intent.action.SEND_MULTIPLE --- */
                case Intent.ACTION_SEND_MULTIPLE:
                    handleSendMultiple(intent);
                    break;

                /* -- Handle Import without UI - Retry Import --- */
                case "com.evvalor.androideye.encoder.importer.actionRetry":
                    retryImport(intent);
                    break;

                /* -- Handle Import with UI --- */
                case "com.evvalor.androideye.encoder.importer.Import":
                    handleImport(intent);
                    break;

                case "com.evvalor.androideye.encoder.importer.Download":
                    handleDownload(intent);
                    break;
            }

        } catch (final StorageUnavailableException e) {
            // Each catch turns one failure type into a logged error and a matching toast, so a
            // failed intent doesn't stop the service from handling later ones.
            DebugLogger.logErrorWithThrowable(this, e,
                    "Couldn't create recording for import" + ". Storage is unmounted.");
            showToastResource(R.string.storage_import_alert);
        } catch (final SecurityException ex) {
            DebugLogger.logErrorWithThrowable(this, ex,
                    "Security exception while processing intent: %s", intent);
            showToastResource(R.string.import_content_lookup_failed);
        } catch (final IllegalArgumentException ex) {
            // Reached when importFromUri rejects a file that neither import path accepts, and when
            // handleImport rethrows for a non-download import.
            DebugLogger.logErrorWithThrowable(this, ex, "Invalid Video");
            showToastResource(R.string.import_invalid_text);
        } catch (final Recording.RecordingMissingException ex) {
            DebugLogger.logErrorWithThrowable(this, ex,
                    "Recording deleted before import was completed");
            showToastResource(R.string.recording_delete_before_import);
        }
    }

    /**
     * Failure notifications are cleared before retrying, so a URI that fails again gets a fresh
     * failure entry instead of piling onto the old one.
     */
    private void retryImport(final Intent intent) throws StorageUnavailableException {
        ImportNotifications.getInstance().clearFailures();
        Analytics.track(Events.Import.RETRY);
        if (intent.getData() != null) {
            importFromUri(intent.getData(), intent.getExtras());
        } else if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            final ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                for (Uri uri : uris) {
                    // Each URI is imported in turn with the same extras; the first one that throws
                    // stops the rest, and onHandleIntent catches the exception.
                    importFromUri(uri, intent.getExtras());
                }
            }
        }
    }

    /**
     * A link with an id query parameter is resolved to a cloud video and its content URI is
     * downloaded; otherwise the link itself is downloaded with no video item. A lookup failure
     * only shows a toast.
     */
    private void importFromWebRedirect(final Uri uri) throws StorageUnavailableException {
        DebugLogger.logDebugIfEnabled(this, "importFromWebRedirect: %s", uri);
        final String videoId = uri.getQueryParameter("id");
        if (!StringUtils.isBlank(videoId)) {
            DebugLogger.logDebugIfEnabled(this, "Looking up videoId: %s", videoId);
            try {
                final VideoItem videoItem = lookupVideoItem(videoId, uri);
                enqueueDownload(videoItem.getContentUri(), videoItem, null, true);
            } catch (final IOException e) {
                showToastResource(R.string.import_video_lookup_failed);
            }
        } else {
            enqueueDownload(uri, null, null, true);
        }
    }

    private VideoItem lookupVideoItem(final String videoId, final Uri uri) throws IOException {
        // Server settings must be loaded before the lookup can run; the uri argument is not used.
        TSCServerInfo.ensureLoaded();
        return VideoItemLookup.fetchById(AndroidEyeApplication.getDatabase(), videoId);
    }

    /**
     * A stream URI takes priority over text. Only when no Uri stream is present is EXTRA_TEXT
     * scanned for links.
     */
    private void handleSend(final Intent intent) throws StorageUnavailableException {
        final Parcelable parcelable = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        final String extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (parcelable instanceof Uri) {
            importFromUri((Uri) parcelable, intent.getExtras());
        } else if (extraText != null) {
            final Matcher matcher = Patterns.WEB_URL.matcher(extraText);
            boolean found = matcher.find();
            if (found) {
                do {
                    final String match = matcher.group(0);
                    DebugLogger.logDebugIfEnabled(this, "Found URL: %s", match);
                    final Intent activityIntent = new Intent(this, getClass());
                    activityIntent.setData(Uri.parse(match));
                    activityIntent.setAction(Intent.ACTION_VIEW);
                    startService(activityIntent);
                } while (matcher.find());
            } else {
                showToastResource(R.string.import_unsupported_content_message);
            }
        } else {
            showToastResource(R.string.import_missing_text);
        }
    }

    private void handleSendMultiple(final Intent intent) throws StorageUnavailableException {
        final ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (streams != null) {
            for (Uri stream : streams) {
                importFromUri(stream, intent.getExtras());
            }
        }
    }

    private void handleImport(final Intent intent) throws StorageUnavailableException,
            Recording.RecordingMissingException {
        // Zero is the default when the intent did not come from startRemoteImport, and it switches
        // off both the recording lookup and the retry logic.
        final long downloadId = intent.getLongExtra("downloadId", 0L);
        try {

            if (downloadId > 0L) {
                /* This import comes from a download, attach the tracked
                   recording to the intent.
                 */
                final DownloadTracker downloadTracker = DownloadTracker.getInstance();
                // The tracker default of -1 means no recording was stored, so the
                // missing-recording check below is skipped and the null recording is put into the
                // intent.
                final long recordingId =
                        downloadTracker.getLong(downloadId, "RecordingId", -1L);
                Recording recording = RecordingStore.getRecordingById(recordingId);
                // A tracked recording that was deleted, or lost its file path, while downloading
                // is reported instead of importing into nothing.
                if (recordingId > 0 && (recording == null || recording.getFilePath() == null)) {
                    throw new Recording.RecordingMissingException(
                            "Recording deleted before import completed");
                }
                RecordingIntents.putRecording(intent, recording);
            }

            importFromUri(intent.getData(), intent.getExtras());
        } catch (final IllegalArgumentException e) {
            // Only download-backed imports are retried; any other invalid video goes up to
            // onHandleIntent's invalid-video toast.
            if (downloadId <= 0L) {
                throw e;
            }
            final DownloadTracker downloadTracker = DownloadTracker.getInstance();
            final long downloadCount = downloadTracker.getRetryCount(downloadId);
            // Retries continue while the count is below 3. For example, a count of 2 retries and
            // becomes 3, and the next failure reaches the else branch and stops tracking this
            // download.
            if (downloadCount < 3) {
                final Uri remoteUri = intent.getParcelableExtra("remoteUri");
                downloadTracker.incrementRetryCount(downloadId);
                final DownloadManager.Request retryRequest = new DownloadManager.Request(remoteUri);

                // A fresh time-stamped .mp4 name in the app's external Downloads directory keeps
                // the retry from reusing the failed file's name.
                final String fileName =
                        DownloadReceiver.FILE_NAME_DATE_FORMAT.format(new Date(System.currentTimeMillis())) +
                                ".mp4";
                retryRequest
                    .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, fileName);
                final DownloadManager downloadManager =
                        (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                final long retryId = downloadManager.enqueue(retryRequest);
                // The tracker entry moves to the new id, so the retry count and stored recording
                // id carry over when the retried download finishes.
                downloadTracker.replaceDownloadId(downloadId, retryId);
                DebugLogger.logDebug(this,
                        "Retrying request for download ( old id = %d, new id = %d) for url %s",
                        downloadId, retryId, remoteUri);
            } else {
                downloadTracker.remove(downloadId);
            }
        } finally {
            // Runs on every exit, success, retry or rethrow, so a downloaded file kept in the
            // app's own downloads directory is always removed once this attempt ends.
            if (FileUtilities.isInAppDownloads(this, intent.getData())) {
                DebugLogger.logDebugIfEnabled(this,
                        "Deleting file in app's downloads directory after import failed - %s",
                        intent.getData().getPath());
                FileUtilities.deleteFile(intent.getData().getPath());
            }
        }
    }

    /**
     * A download request is a media file residing on the cloud.
     * @param intent an intent with the download URI as data and the video
     *               item in its extras.
     */
    private void handleDownload(final Intent intent) throws StorageUnavailableException {
        // If the system downloads provider is disabled, DownloadManager can't be used, so the user
        // is told instead.
        if (!isDownloadsEnabled()) {
            showToastResource(R.string.downloads_disabled_message);
        } else {
            enqueueDownload(intent.getData(), RecordingIntents
                    .getVideoItem(intent.getExtras()), intent.getExtras(), true);
        }
    }

    private void importFromUri(final Uri localUri,
                               final Bundle extras) throws StorageUnavailableException {
        DebugLogger.logDebugIfEnabled(this, "Importing from %s", localUri);
        // Resolved before the scheme checks because only the http branch uses it.
        final String linkParam = localUri.getQueryParameter("link");
        // The app's own scheme is treated as a web redirect whose query may carry a cloud video
        // id.
        if ("coachseye".equals(localUri.getScheme())) {
            importFromWebRedirect(localUri);
        } else if (StringUtils.startsWithNonBlank(localUri.getScheme(), "http") &&
                !StringUtils.isBlank(linkParam)) {
            // An http or https link with a link parameter is unwrapped, and the inner link is
            // handled as the redirect.
            importFromWebRedirect(Uri.parse(linkParam));
        } else if (tryImportOriginal(localUri, extras)) {
            DebugLogger.logDebugIfEnabled(this, "Importing from original video worked.");
        } else if (tryImportRepackaged(localUri, extras)) {
            DebugLogger.logDebugIfEnabled(this, "Importing from repackaged video worked.");
        } else {
            Analytics.track(Events.Import.FAILED);
            // Callers rely on this exception: onHandleIntent shows the invalid-video toast and
            // handleImport uses it to re-download.
            throw new IllegalArgumentException();
        }
        // Also tracked for the redirect branches, where only a download has been queued.
        Analytics.track(Events.Import.COMPLETED);
    }

    private boolean tryImportOriginal(final Uri fromMediaUri,
                                      final Bundle extras) throws StorageUnavailableException {
        final MediaUtils.MediaInfo mediaInfo = MediaUtils.getMediaInfo(this, fromMediaUri);

        /* --- If we have import-able media, create a notification ---*/
        if ((mediaInfo != null && mediaInfo.width > 0) && mediaInfo.height > 0) {
            Analytics.track(Events.Import.ORIGINAL_MEDIA,
                    "exportedMediaDuration", "" + mediaInfo.duration,
                    "mediaWidth", "" + mediaInfo.width,
                    "mediaHeight", "" + mediaInfo.height);

            /* --- Instantiate a new recording for the imported media file --- */
            Recording recording = RecordingIntents.getRecordingFromBundle(extras);
            final String[] lockerIds =
                    BundleUtils.getStringArray(extras, "com.evvalor.androideye.extra.LOCKER_IDS");

            if (recording == null) {
                /* --- Database insertion --- */
                recording = RecordingStore
                    .queryInsertRecording(1,
                                     FileUtilities.newMediaPath(this, FileUtilities.MediaType.VIDEO),
                                     null);
                if (lockerIds != null) {
                    for (final String lockerId : lockerIds) {
                        f.b(LocalVideosProvider.LockerUris.lockerRecordingsUri(lockerId))
                          .a("recordingId", recording.getId())
                          .a(getContentResolver());
                    }
                }
            }

            /* --- Create a notification --- */
            final ImportTask importTask = new ImportTask(this, fromMediaUri, recording);
            // Copied into a final local so the completion lambda can capture it; the recording
            // variable is reassigned above.
            final Recording finalRecording = recording;
            final ImportNotifications.ImportProgressNotification importProgressNotification =
                    new ImportNotifications.ImportProgressNotification(this, recording, 0);
            // A new id per import keeps concurrent or successive imports from replacing each
            // other's progress notification.
            final int notificationId = NotificationIdGenerator.nextId();
            startForeground(notificationId, importProgressNotification.build());
            // The task's values are turned into percentages, repeated equal percentages are
            // dropped so the notification is only reposted on change, and the foreground state
            // ends on both completion and error. Errors post a failure notification for the source
            // URI, and completion finalizes the recording.
            Observable.create(importTask)
                    .map(NumberUtils::toPercent)
                    .distinctUntilChanged()
                    .doOnTerminate(this::stopForegroundNotification)
                    .subscribe((progress) -> updateProgressNotification(importProgressNotification,
                            notificationId, progress),
                            (e) -> notifyImportFailed(fromMediaUri, e),
                            () -> finishImport(finalRecording));
            // Returning true means the media was accepted and the import task subscribed, not that
            // the copy has finished.
            return true;
        } else {
            return false;
        }
    }

    private void stopForegroundNotification() {
        // Passing true also removes the progress notification, leaving only the success or failure
        // notification.
        stopForeground(true);
    }

    private void updateProgressNotification(final ImportNotifications.ImportProgressNotification
                                                    importProgressNotification,
                                            final int notificationId,
                                            final Integer progress) {

        // A determinate bar out of 100, posted under the same id so it replaces the foreground
        // notification.
        importProgressNotification.setProgress(100, progress, false);
        ((NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE))
                .notify(notificationId, importProgressNotification.build());
    }

    private void notifyImportFailed(Uri fromMediaUri, final Throwable e) {
        // The throwable is not reported; the failure notification is keyed only by the source URI,
        // which retry intents can carry back.
        ImportNotifications.getInstance().onImportFailed(this, fromMediaUri);
    }

    private void finishImport(final Recording finalRecording) {
        // Marked complete before the media info is reloaded from the finished file, so the
        // duration comes from the imported file itself.
        RecordingStore.setImportStatus(
                finalRecording.getId(), LocalVideosDatabaseHelper.ConvertStatus.COMPLETE);
        finalRecording.loadMediaInfo(this, finalRecording.getFilePath());
        finalRecording.setDuration(finalRecording.getMediaDuration());
        Tags.update(this, finalRecording);
        /* --- Post a success notification --- */
        RecordingContainer recordingContainer =
                RecordingStore.getContainer(finalRecording.getId());
        ImportNotifications.getInstance().onImportSucceeded(this, recordingContainer);
    }

    private boolean tryImportRepackaged(final Uri localUri,
                                        final Bundle extras) throws StorageUnavailableException {
        Throwable thrown = null;
        // A fresh media path reserved for the repackaged copy; it is deleted in the finally block
        // on every exit.
        final String repackagedPath =
                FileUtilities.newMediaPath(this, FileUtilities.MediaType.VIDEO);
        try {
            final String originalFilePath = MediaUtils.resolveUriToFilePath(this, localUri);
            // URIs that can't be resolved to a file path, which the repackager needs, are rejected
            // without trying.
            if (originalFilePath == null) {
                return false;
            }
            VideoRepackager.repackage(originalFilePath, repackagedPath);
            DebugLogger.logDebugIfEnabled(ImporterService.class, "Repackaged %s -> %s",
                    originalFilePath, repackagedPath);
            final Uri repackagedVideoUri = Uri.fromFile(new File(repackagedPath));
            // The repackaged file goes through the same import path as an original, so it must
            // also pass the width and height check.
            if (tryImportOriginal(repackagedVideoUri, extras)) {
                Analytics.track(Events.Import.REPACKAGED, "original_file", localUri.toString());
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            thrown = e;
        } finally {
            FileUtilities.deleteFile(repackagedPath);
        }
        // Only reachable after the IOException catch, so a repackaging failure returns false and
        // lets importFromUri throw.
        if (thrown != null) {
            return false;
        }
        return true;
    }

    private boolean matchesTeamOrOriginator(final String teamId,
                                            final VideoItem itemToDownload) {
        // True when the locker id matches a non-null team id, or matches the originator id.
        // Objects.equal treats two nulls as equal, so a null locker id matches an item with no
        // originator id.
        return (itemToDownload.TeamId != null && Objects
                .equal(teamId, itemToDownload.TeamId)) ||
                Objects.equal(teamId, itemToDownload.OriginatorId);
    }

    public boolean isDownloadsEnabled() {
        final PackageManager packageManager = getPackageManager();
        // Asks the platform for the system downloads provider's enabled state; default and enabled
        // both pass. If that package is absent, the call throws IllegalArgumentException, which
        // onHandleIntent reports as an invalid video.
        final int enabledSetting = packageManager
                .getApplicationEnabledSetting("com.android.providers.downloads");
        return enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
                enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED &&
                enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
    }

    private void enqueueDownload(final Uri downloadUri,
                                 final VideoItem videoItem,
                                 final Bundle extras,
                                 final boolean linkToLocker) throws StorageUnavailableException {
        /* --- Prepare the download request with the videoUri --- */
        final DownloadManager download = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        final DownloadManager.Request requestDownload =
                new DownloadManager.Request(downloadUri);

        /* --- Downloads from the local address 10.5.5.9 may only use Wi-Fi --- */
        if (downloadUri.toString().contains("10.5.5.9")) {
            requestDownload.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }

        RemoteRecording remoteRecording = null;
        LockerRecording lockerRecording = null;
        // Defaults to null, as for web-redirect downloads, which pass no extras.
        final String lockerId =
                BundleUtils
                    .getString(extras, "com.evvalor.androideye.extra.LOCKER_ID", (String) null);
        if (videoItem != null) {

            /* --- Check to see if this is importable, show an error if not allowed --- */
            if (!videoItem.CanImport) {
                // A blocked item leaves lockerRecording null, so no download is enqueued and
                // nothing is tracked.
                showToastResource(R.string.remote_import_link_blocked);
            } else {

                /* --- Look for an existing locker recording of this video --- */
                if (linkToLocker) {
                    // linkToLocker is true in every call shown; when false, an existing recording
                    // is never reused and no remote link is made.
                    lockerRecording = RecordingStore
                                     .findLockerRecording(lockerId, videoItem.Id);
                }

                /* --- If no locker recording exists, create a new one --- */
                if (lockerRecording == null) {
                    final Recording previewRecording = createRecording(lockerId, videoItem);

                    /* --- Save remote recording locker link --- */
                    if (linkToLocker && matchesTeamOrOriginator(lockerId, videoItem)) {
                        remoteRecording = RecordingStore
                                .createRemoteRecording(previewRecording.getId(), videoItem, true);
                    }
                    lockerRecording =
                        new LockerRecording(lockerId, previewRecording, remoteRecording);
                    DebugLogger.logDebugIfEnabled(ImporterService.class,
                            "Generating recording %d for %s",
                            lockerRecording.getRecordingId(), videoItem.Title);
                } else {
                    final ContentValues updateValues = new ContentValues();
                    // A reused recording still gets a new destination path, with thumbnail and
                    // audio paths derived from it, so the download doesn't overwrite the old
                    // files; its status is set back to in progress.
                    final String destinationPath = destinationPath(videoItem);
                    updateValues.put("Path", destinationPath);
                    updateValues.put("Thumbnail",
                                     RecordingStore.thumbnailPathFor(destinationPath));
                    updateValues.put("Audio",
                                     FileUtilities.getAudioPath(destinationPath));
                    updateValues
                        .put("ImportStatus",
                             LocalVideosDatabaseHelper.ConvertStatus.IN_PROGRESS.name());
                    RecordingStore.updateRecording(lockerRecording.getRecordingId(), updateValues);
                    // Re-read after the update so the in-memory recording has the new paths;
                    // checkNotNull throws if the row vanished in between.
                    lockerRecording =
                            Preconditions.checkNotNull(RecordingStore
                                    .getLockerRecording(lockerId, lockerRecording.getRecordingId()));
                    // Critique recordings also keep a composite file path derived from the same
                    // destination.
                    if (lockerRecording.getRecording() instanceof Critique) {
                        lockerRecording.getRecording()
                                .setMetadata("cyclopsComposite",
                                        Critique.compositePathFor(destinationPath));
                    }
                    Analytics.track(Events.Download.REUSED_RECORDING,
                            "Video Type", lockerRecording.getRecording().getVideoTypeName());
                    DebugLogger.logDebugIfEnabled(ImporterService.class,
                            "Reusing recording %d for %s",
                            lockerRecording.getRecordingId(), videoItem.Title);
                }

                // The thumbnail is set before the download starts, so the recording can be shown
                // while the video is still downloading.
                final Bitmap bitmap = videoItem.tryFetchThumbnail(this);
                if (bitmap != null) {
                    lockerRecording.getRecording().updateThumbnail(this, -1L, bitmap,
                            ThumbnailUpdater.UpdateMode.INIT);
                }
                applyItemMetadata(videoItem, lockerRecording.getRecording());

                requestDownload.setTitle(lockerRecording.getRecording().getTitle());
                requestDownload.setDescription(
                        videoItem.Url != null ? videoItem.Url : getString(R.string.site_url));
            }
        } else {
            // Without a video item there is no metadata or review flag, so a plain type-1 video
            // row is inserted at a fresh path and linked to the locker id.
            final Recording previewRecording = RecordingStore
                .queryInsertRecording(1,
                                 FileUtilities.newMediaPath(this, FileUtilities.MediaType.VIDEO),
                                 lockerId);
            lockerRecording = new LockerRecording(lockerId, previewRecording, null);
        }

        /* --- Enqueue a new download and save the reference ID --- */
        if (lockerRecording != null) {
            // Runs after applyItemMetadata, so a caller-supplied title replaces the item's title.
            if (BundleUtils.hasKey(extras, "com.evvalor.androideye.extra.EXTRA_TITLE")) {
                RecordingStore
                    .renameRecording(lockerRecording.getRecordingId(),
                                     BundleUtils.getString(extras,
                                             "com.evvalor.androideye.extra.EXTRA_TITLE", ""),
                                     false);
            }
            final long downloadId = download.enqueue(requestDownload);
            DebugLogger.logDebug(this,
                    "Requested download (id = %d) for uri %s",
                    downloadId, downloadUri);

            /* --- Observe the progress of downloads of remote recordings --- */
            if (lockerRecording.getRemoteRecording() != null) {
                // Stored before registering, so takeDownloadObserver can find the observer by its
                // download id; it watches the downloads provider URI and its descendants.
                final ImportDownloadObserver downloadObserver =
                        new ImportDownloadObserver(this, downloadId, lockerRecording.getRemoteRecording());
                downloadObservers.put(downloadId, downloadObserver);
                getContentResolver()
                        .registerContentObserver(
                                Uri.parse("content://downloads/my_downloads"),
                                true,
                                downloadObserver
                        );
            }
            // The recording id is stored under the key returned by addDownload; handleImport reads
            // it back by download id to put the recording into the import intent.
            final long downloadRecordingId =
                    DownloadTracker.getInstance().addDownload(downloadId, downloadUri.toString());
            DownloadTracker.getInstance().putLong(downloadRecordingId, "RecordingId",
                    lockerRecording.getRecordingId());
        }
    }

    private void applyItemMetadata(final VideoItem videoItem, final Recording recording) {
        String title = videoItem.Title;

        // A blank item title falls back to the featured title and description joined with a dash,
        // for example "Drill" and "Week 1" give "Drill - Week 1". If either is blank, the original
        // title is kept.
        if (StringUtils.isBlank(title)) {
            final HashMap<String, String> additionalInformation =
                    videoItem.getAdditionalInformationMap();
            if (!StringUtils.isBlank(additionalInformation.get("featured_title")) &&
                    !StringUtils.isBlank(
                            additionalInformation.get("featured_description"))) {
                title = additionalInformation.get("featured_title") + " - " +
                        additionalInformation.get("featured_description");
            }
        }

        // HTML is stripped from the title before renaming, and then the remaining metadata and
        // each tag are copied onto the recording.
        RecordingStore.renameRecording(recording.getId(), StringUtils.stripHtml(title), false);
        CloudRecording.copyMetadata(videoItem, recording);
        for (String tag : videoItem.getTags()) {
            Recording.addTag(this, recording.getId(), tag);
        }

    }

    private Recording createRecording(final String lockerId,
                                      final VideoItem videoItem)
            throws StorageUnavailableException {
        // Review items are inserted as type 2 and other items as type 1, matching the REVIEW or
        // VIDEO media path chosen in destinationPath.
        return RecordingStore.queryInsertRecording(videoItem.IsReview ? 2
                : 1, destinationPath(videoItem), lockerId);
    }

    private String destinationPath(final VideoItem videoItem)
            throws StorageUnavailableException {
        return FileUtilities.newMediaPath(this,
                videoItem.IsReview ? FileUtilities.MediaType.REVIEW :
                        FileUtilities.MediaType.VIDEO);
    }

}
