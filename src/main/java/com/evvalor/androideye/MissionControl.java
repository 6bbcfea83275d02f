package com.evvalor.androideye;

import android.app.Activity;

import com.evvalor.androideye.drawer.DrawerActivity;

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
}
