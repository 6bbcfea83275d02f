/*
 * Reads and writes one long under a fixed key of the app's default preferences; getValue and
 * getLong return the same value.
 */
package com.evvalor.utilities.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One long setting in the default shared preferences. Reads the default value until one is
 * stored.
 */
public class LongPreference {
    private final SharedPreferences preferences;
    private final String key;
    private final long defaultValue;

    public LongPreference(Context context, String key, long defaultValue) {
        // Built from the application context, so any context of the app reaches the same
        // preferences.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public long getValue() {
        return preferences.getLong(key, defaultValue);
    }

    public long getLong() {
        return getValue();
    }

    public void set(long value) {
        // apply writes to disk in the background, but a getValue call right after it already sees
        // the new value.
        preferences.edit().putLong(key, value).apply();
    }
}
