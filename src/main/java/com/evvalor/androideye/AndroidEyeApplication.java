package com.evvalor.androideye;

import android.app.Application;

/**
 * The app's Application: the one instance that the rest of the app reaches statically.
 */
public class AndroidEyeApplication extends Application {
    private static AndroidEyeApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AndroidEyeApplication getInstance() {
        return instance;
    }
}
