package com.evvalor.utilities.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One string setting in the default shared preferences, such as a chosen grouping or quality
 * label. Reads the default value until one is stored.
 */
public class GroupingPreferences {
    private final SharedPreferences preferences;
    private final String key;
    private final String defaultValue;

    public GroupingPreferences(Context context, String key) {
        this(context, key, null);
    }

    public GroupingPreferences(Context context, String key, String defaultValue) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getValue() {
        return preferences.getString(key, defaultValue);
    }

    public void setValue(String value) {
        preferences.edit().putString(key, value).apply();
    }
}
