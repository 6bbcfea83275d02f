/*
 * Builds a ListPreference whose choices come from a string-array resource or a given array. The
 * value is stored and loaded through StringPreferenceItem's string storage.
 */
package com.evvalor.androideye.preferences2;

import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.evvalor.androideye.AndroidEyeApplication;

public class ListPreferenceItem extends StringPreferenceItem {
    private final String[] entries;

    @Override
    public Preference createPreference(final Context context, final String settingName) {
        return createListPreference(context, settingName);
    }

    public ListPreferenceItem(final String key, final String defaultValue, final int resId) {
        super(key, defaultValue);
        entries = AndroidEyeApplication.getInstance().getResources().getStringArray(resId);
    }

    public ListPreferenceItem(final String key, final int defaultResId, final int resId) {
        // The default is resolved from the string resource once, when the item is constructed.
        this(key, AndroidEyeApplication.getInstance().getString(defaultResId), resId);
    }

    public ListPreferenceItem(final String key, final String defaultValue, final String[] entries) {
        super(key, defaultValue);
        this.entries = entries;
    }

    public ListPreference createListPreference(final Context context, final String settingName) {
        final ListPreference preference = new ListPreference(context);
        preference.setKey(getKey());
        preference.setTitle(settingName);
        preference.setEntries(entries);
        // The same array serves as both labels and stored values, so the saved string is exactly
        // the text the user picked.
        preference.setEntryValues(entries);
        preference.setDefaultValue(getDefaultValue());
        // The summary shows the value at creation time.
        preference.setSummary(loadValue());
        preference.setOrder(3);
        return preference;
    }
}
