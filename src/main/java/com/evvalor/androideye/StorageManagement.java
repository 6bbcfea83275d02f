package com.evvalor.androideye;

import android.app.Activity;

/**
 * Managing storage: a locker's videos opened to choose which to keep on the device.
 */
public class StorageManagement {
    /**
     * True when the activity was opened to manage storage.
     */
    public static boolean isAvailable(Activity activity) {
        return activity != null && RecordingIntents.isManageStorageRequested(activity);
    }
}
