package com.evvalor.androideye;

import android.app.Activity;
import android.content.Intent;

import com.evvalor.androideye.drawer.DrawerActivity;
import com.evvalor.apps.coachseye.free.R;

/**
 * Takes the user from one screen of the app to another.
 */
public class MissionControl {

    /**
     * Opens the account screen, where the user's purchases are shown.
     */
    public static void reviewPurchases(Activity activity) {
        activity.startActivity(DrawerActivity.createStartTabIntent(activity, "com.evvalor.androideye.startTab.account"));
    }

    /**
     * Opens the settings, where the storage location for videos is chosen.
     */
    public static void openStorageSettings(Activity activity) {
        activity.startActivity(DrawerActivity.createTabIntent(activity, activity.getString(R.string.drawer_settings)));
    }

    /**
     * Opens the main screen, where the user's videos and lockers are.
     */
    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, DrawerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}
