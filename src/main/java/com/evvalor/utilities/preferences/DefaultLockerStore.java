package com.evvalor.utilities.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The lockers that a picker checks by default, kept as a list of locker ids under one key of the
 * app's default preferences.
 */
public class DefaultLockerStore {
    private static final String SEPARATOR = "\n";

    private final SharedPreferences preferences;
    private final String key;

    public DefaultLockerStore(Context context, String key) {
        this.preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        this.key = key;
    }

    /**
     * The saved ids in the order they were saved; empty when none are.
     */
    public List<String> getValues() {
        String stored = preferences.getString(key, "");
        return stored.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(stored.split(SEPARATOR)));
    }

    public void setValues(List<String> lockerIds) {
        preferences.edit().putString(key, TextUtils.join(SEPARATOR, lockerIds)).apply();
    }
}
