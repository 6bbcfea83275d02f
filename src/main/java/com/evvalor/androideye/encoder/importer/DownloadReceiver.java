package com.evvalor.androideye.encoder.importer;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.evvalor.androideye.content.LocalVideosDatabaseHelper;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.notifications.ImportNotifications;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Hears the system download manager finish a download. A download that the importer started (see
 * DownloadTracker) is handed to ImporterService to import; a failed one marks its recording failed
 * and shows the import failure notification, whose retry imports from the same URL.
 */
public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Names the files that are downloaded for import, by the time the download starts.
     */
    public static final SimpleDateFormat FILE_NAME_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        DownloadTracker tracker = DownloadTracker.getInstance();
        if (!tracker.isTracked(downloadId)) {
            return;
        }
        ImportDownloadObserver observer = ImporterService.takeDownloadObserver(downloadId);
        if (observer != null) {
            observer.unregister();
        }
        Uri remoteUri = Uri.parse(tracker.getUri(downloadId));

        String localUri = null;
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor c = downloads.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (c != null && c.moveToFirst()
                    && c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                localUri = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            }
        }

        if (localUri != null) {
            ImporterService.startRemoteImport(context, Uri.parse(localUri), remoteUri, downloadId);
        } else {
            long recordingId = tracker.getLong(downloadId, "RecordingId", -1L);
            if (recordingId > 0) {
                RecordingStore.setImportStatus(recordingId, LocalVideosDatabaseHelper.ConvertStatus.FAILED);
            }
            tracker.remove(downloadId);
            ImportNotifications.getInstance().onImportFailed(context, remoteUri);
        }
    }
}
