package com.evvalor.androideye;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvalor.apps.coachseye.free.R;

/**
 * The app's Application: the one instance that the rest of the app reaches statically.
 */
public class AndroidEyeApplication extends Application {
    private static AndroidEyeApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        recordSession();
        createNotificationChannel();
    }

    /**
     * The channel that the app's notifications (imports, downloads, exports, alerts) go to.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("com.evvalor.androideye.MainNotificationChannel",
                            getString(R.string.notification_channel_main), NotificationManager.IMPORTANCE_LOW));
        }
    }

    private BroadcastReceiver downloadRelay;

    /**
     * Before an action-camera download starts: the download service reports its result in this
     * process only (local broadcasts), and from now on each result is passed on to the app's
     * download receiver in the manifest (gopro.GoProDownloadBroadcastReceiver), which imports the
     * video, whatever screen is open.
     */
    public synchronized void prepareForDownload() {
        if (downloadRelay == null) {
            downloadRelay = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    sendBroadcast(new Intent(intent).setClassName(getPackageName(),
                            "com.evvalor.androideye.gopro.GoProDownloadBroadcastReceiver"));
                }
            };
            // A success carries the downloaded file as a video; a failure carries no data.
            IntentFilter succeeded = new IntentFilter();
            succeeded.addAction("com.evvalor.androideye.gopro.ACTION_DOWNLOAD_SUCCEEDED");
            succeeded.addDataScheme("file");
            try {
                succeeded.addDataType("video/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
            LocalBroadcastManager.getInstance(this).registerReceiver(downloadRelay, succeeded);
            LocalBroadcastManager.getInstance(this).registerReceiver(downloadRelay,
                    new IntentFilter("com.evvalor.androideye.gopro.ACTION_DOWNLOAD_FAILED"));
        }
    }

    private static final String SESSIONS = "com.evvalor.androideye.sessions";

    /**
     * Counts this start of the app, and keeps the time of the first one.
     */
    private void recordSession() {
        SharedPreferences sessions = getSharedPreferences(SESSIONS, MODE_PRIVATE);
        sessions.edit()
                .putLong("firstLaunch", sessions.getLong("firstLaunch", System.currentTimeMillis()))
                .putLong("sessionCount", sessions.getLong("sessionCount", 0) + 1)
                .apply();
    }

    /**
     * When the app was first started on this device, in epoch milliseconds.
     */
    public static long getFirstLaunchTime() {
        return instance.getSharedPreferences(SESSIONS, MODE_PRIVATE).getLong("firstLaunch", System.currentTimeMillis());
    }

    /**
     * How many times the app has been started on this device.
     */
    public static long getSessionCount() {
        return instance.getSharedPreferences(SESSIONS, MODE_PRIVATE).getLong("sessionCount", 0);
    }

    /**
     * The size, in megabytes, of the disk caches of remote images; the image timestamp cache is
     * opened under it as its version, so a new size starts that cache afresh.
     */
    public int getDiskCacheSize() {
        return 250;
    }

    public static AndroidEyeApplication getInstance() {
        return instance;
    }
}
