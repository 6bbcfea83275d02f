/*
 * Sets up default preference values at startup. applyDefaults writes a default storage location
 * into the default SharedPreferences only when none is stored yet. It then moves an old
 * recording-format setting into the camera's grouped preferences. The old setting is removed
 * afterward, so the migration acts at most once.
 */
package com.evvalor.androideye.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evvalor.android.recorder.RecorderUtils;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.footage.CameraActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.preferences.GroupingPreferences;

public class SettingsDefaults {
    private static void putDefaultString(SharedPreferences prefs,
                                         String defaultsKey,
                                         String value) {
        // Writes only when the key is absent, so a value the user has chosen is never overwritten.
        if (!prefs.contains(defaultsKey)) {
            prefs.edit().putString(defaultsKey, value).apply();
        }
    }

    public static void applyDefaults(Context context) {
        final SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        putDefaultString(defaultPreferences,
                      context.getString(R.string.preference_key_storage_location),
                      FileUtilities.getDefaultStorageLocation(context));
        // Runs on every call; it does nothing once the old key has been cleared.
        migrateRecordingFormat(context);
    }

    private static void migrateRecordingFormat(Context context) {
        GroupingPreferences cameraPreferences = new GroupingPreferences(context, RecorderUtils.prefKey(context, CameraActivity.class, "cameraSettings"));
        final String key = context.getString(R.string.preference_key_recording_format);
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // null means the old setting was never stored or has already been migrated.
        String recordingFormat = defaultPreferences.getString(key, null);
        if (recordingFormat != null) {
            // first time, migrate to the new method
            if (recordingFormat.equals(context.getString(R.string.mp4_1080p))) {
                // For example, a stored value equal to the mp4_1080p string becomes "1080p" in the
                // camera settings. A value that matches none of the three strings writes nothing,
                // but it is still cleared below.
                cameraPreferences.setValue("1080p");
            } else if (recordingFormat.equals(context.getString(R.string.mp4_720p))) {
                cameraPreferences.setValue("720p");
            } else if (recordingFormat.equals(context.getString(R.string.mp4_480p))) {
                cameraPreferences.setValue("480p");
            }
            // A null value removes the key from SharedPreferences, so later calls read null and
            // skip the migration.
            defaultPreferences.edit().putString(key, null).apply();
        }
    }
}
