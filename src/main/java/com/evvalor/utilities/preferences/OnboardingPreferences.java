package com.evvalor.utilities.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One boolean flag in the default shared preferences, false until set. Used for settings that
 * are switched on and off and for "has seen this" flags.
 */
public class OnboardingPreferences {
    private final SharedPreferences preferences;
    private final String key;

    public OnboardingPreferences(Context context, String key) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean getValue() {
        return preferences.getBoolean(key, false);
    }

    public void setValue(boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean get() {
        return getValue();
    }

    public void set(boolean value) {
        setValue(value);
    }

    public boolean getBoolean() {
        return getValue();
    }

    /** Stores and returns the opposite of the current value. */
    public boolean toggle() {
        boolean value = !getValue();
        setValue(value);
        return value;
    }
}
