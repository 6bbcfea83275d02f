package com.evvalor.androideye.preferences2;

import android.content.Context;

import androidx.preference.Preference;

/**
 * Implemented by the preference items, so a settings screen can build a Preference bound to each
 * item's key.
 */
public interface PreferenceFactory {
    /**
     * Creates a preference given a name
     * @param context the android context
     * @param settingName the name of the setting
     * @return a preference
     */
    Preference createPreference(Context context, String settingName);
}
