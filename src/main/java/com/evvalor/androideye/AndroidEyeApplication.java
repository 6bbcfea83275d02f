package com.evvalor.androideye;

import android.app.Application;
import android.content.SharedPreferences;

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
