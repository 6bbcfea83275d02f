package com.evvalor.utilities.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One int setting in the default shared preferences, such as the index of the selected camera
 * or the countdown in seconds. Reads the default value until one is stored.
 */
public class CameraIndexHolder {
    private final SharedPreferences preferences;
    private final String key;
    private final int defaultValue;

    public CameraIndexHolder(Context context, String key, int defaultValue) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public int get() {
        return preferences.getInt(key, defaultValue);
    }

    public void set(int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getValue() {
        return get();
    }

    public void setValue(int value) {
        set(value);
    }
}
