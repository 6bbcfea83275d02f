/*
 * Downloads a file from a camera URL to a local path in the background and reports the outcome by
 * local broadcast. startDownload packs the source URI, the destination, the notification channel
 * and the caller's extras into an intent. The IntentService worker thread handles these intents
 * one at a time: it binds the process to Wi-Fi on Lollipop and later, runs in the foreground with
 * a progress notification while downloadFile streams the bytes, and then unbinds.
 * notificationBuilder is shared by handleDownload and updateProgress and is non-null only during a
 * download.
 */
package com.evvalor.android.gopro;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.NotificationHelper;
import com.evvalor.utilities.StringUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class GoProDownloadService extends IntentService {

    /**
     * The same ID is passed to startForeground and to each progress update, so every update
     * replaces the foreground notification instead of adding a new one.
     */
    private static final int GOPRO_DOWNLOAD_NOTIFICATION_ID = 13003;

    protected ProcessNetworkBinder networkBinder;
    protected NotificationCompat.Builder notificationBuilder;

    public static void startDownload(Context context, Uri source, String destination, String notificationChannelId, Bundle extras) {
        Intent intent = new Intent(context, GoProDownloadService.class);
        intent.setAction("ACTION_DOWNLOAD");
        intent.setData(source);
        intent.putExtra("EXTRA_DESTINATION_PATH", destination);
        intent.putExtra("EXTRA_NOTIFICATION_CHANNEL_ID", notificationChannelId);
        // The caller's extras are added after the destination and channel, so caller keys with the
        // same names would replace them.
        intent.putExtras(extras);

        context.startService(intent);
    }

    public GoProDownloadService() {
        super("goproservice");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        networkBinder = new ProcessNetworkBinder(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && TextUtils.equals(intent.getAction(), "ACTION_DOWNLOAD")) {
            handleDownload(intent);
        }
    }

    protected void handleDownload(Intent intent) {
        // Defaults to failure with a null reason, so a missing source or a blank destination still
        // produces a failed broadcast, with no reason attached.
        DownloadResult result = new DownloadResult(false, null);

        Uri source = intent.getData();
        Bundle extras = intent.getExtras();
        String destination = BundleUtils.getString(extras, "EXTRA_DESTINATION_PATH", (String)null);
        String notificationChannelId = BundleUtils.getString(extras, "EXTRA_NOTIFICATION_CHANNEL_ID", (String)null);

        if (source != null && !StringUtils.isBlank(destination)) {
            // On Lollipop or later, we need to force the use of the Wifi connection
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Bound before the connection is opened in downloadFile, so the request goes over
                // Wi-Fi.
                networkBinder.bindToWifiNetwork();
            }

            String notificationTitle = getString(R.string.download_notification_ticker);
            notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId)
                    .setTicker(notificationTitle)
                    .setSmallIcon(R.drawable.ic_gopro_button)
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setContentTitle(notificationTitle);
            Notification notification = notificationBuilder.build();
            // Foreground status lasts only for the download; the notification is created without
            // progress, and updateProgress adds it later.
            startForeground(GOPRO_DOWNLOAD_NOTIFICATION_ID, notification);

            // Perform the download
            result = downloadFile(source, destination);

            // stopForeground(true) removes the notification. Nulling the builder turns any later
            // updateProgress call into a no-op.
            stopForeground(true);
            notificationBuilder = null;

            // Once we're done downloading, clear the network binding so other
            // connections use the default network again.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                networkBinder.unbindNetwork();
            }
        }

        if (result.succeeded) {
            Intent response = new Intent("com.evvalor.androideye.gopro.ACTION_DOWNLOAD_SUCCEEDED");
            // The success broadcast carries the destination as a file URI typed as video, plus all
            // of the original extras, so receivers can match it to their request. The failure
            // broadcast below carries only the reason.
            response.setDataAndType(Uri.parse("file://" +  destination), "video/*");
            response.putExtras(intent.getExtras());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(response);
        }
        else {
            Intent response = new Intent("com.evvalor.androideye.gopro.ACTION_DOWNLOAD_FAILED");
            response.putExtra("com.evvalor.androideye.gopro.EXTRA_FAILURE_REASON", result.failureReason);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(response);
        }
    }

    private DownloadResult downloadFile(Uri source, String path) {
        URLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(source.toString());
            connection = url.openConnection();
            connection.connect();

            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(connection.getInputStream());
            output = new FileOutputStream(path);

            // Reads in 8 KB chunks. Each chunk is written to the file after the progress check.
            byte data[] = new byte[8192];
            long total = 0;
            int progress = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // Example: for a 1000-byte file, after 70 bytes the percent is 7, which is greater
                // than 0 + 5, so progress becomes 7; the next update needs more than 12. When the
                // length is unknown (zero or negative), the percent stays 0 and no update is sent.
                int percent = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;
                if (fileLength > 0 && percent > progress + 5) {
                    progress = percent;
                    updateProgress(progress);
                }
                output.write(data, 0, count);
            }

            // The streams are closed here on success and closed again in finally, which also
            // covers the paths that end in an exception.
            output.flush();
            output.close();
            input.close();
        }
        catch (Exception e) {
            DebugLogger.logErrorWithThrowable(this, e, "Failed to download file");
            return new DownloadResult(false, e.getMessage());
        }
        finally {
            Checks.closeQuietly(output);
            Checks.closeQuietly(input);
            // Only HTTP connections have disconnect; other URLConnection types are left to the
            // stream closes.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }

        // Reached only when the try block completed without an exception.
        return new DownloadResult(true, null);
    }

    protected void updateProgress(int percent) {
        if (notificationBuilder != null) {
            notificationBuilder.setProgress(100, percent, false);
            // Uses build on Jelly Bean and later, and falls back to the older getNotification
            // before that.
            Notification notification = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) ? notificationBuilder.build() : notificationBuilder.getNotification();
            NotificationHelper.showNotification(this, GOPRO_DOWNLOAD_NOTIFICATION_ID, notification);
        }
    }

    /**
     * Value holder for downloadFile's outcome; failureReason is null on success and whenever the
     * exception had no message.
     */
    protected static class DownloadResult {

        boolean succeeded;
        String failureReason;

        public DownloadResult(boolean succeeded, String failureReason) {
            this.succeeded = succeeded;
            this.failureReason = failureReason;
        }
    }
}
