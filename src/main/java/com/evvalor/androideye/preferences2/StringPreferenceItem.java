/*
 * Wraps one string entry in the app's default SharedPreferences. As a TextWatcher it saves the
 * text from a field, and it builds an EditTextPreference for settings screens. ListPreferenceItem
 * extends it for fixed choices.
 */
package com.evvalor.androideye.preferences2;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.evvalor.androideye.AndroidEyeApplication;

public class StringPreferenceItem implements TextWatcher, PreferenceFactory {
    private final String key;
    private final String defaultValue;

    public StringPreferenceItem(final String key, final String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * The resource is resolved once at construction, so a later locale change does not update the
     * default.
     */
    public StringPreferenceItem(final String key, final int resId) {
        this(key, AndroidEyeApplication.getInstance().getString(resId));
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the defaultValue
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    public void saveValue(final String value) {
        PreferenceManager.getDefaultSharedPreferences(AndroidEyeApplication.getInstance()).edit()
            .putString(key, value).apply();
    }

    /**
     * Returns the default when the key has never been saved.
     */
    public String loadValue() {
        return PreferenceManager.getDefaultSharedPreferences(AndroidEyeApplication.getInstance())
            .getString(key, getDefaultValue());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Saves on every edit, so each keystroke writes the full current text with an asynchronous
        // apply.
        saveValue(s.toString());
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start,
            final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start,
            final int before, final int count) {
    }

    @Override
    public Preference createPreference(final Context context, final String settingName) {
        final EditTextPreference preference = new EditTextPreference(context);
        preference.setTitle(settingName);
        preference.setKey(getKey());
        preference.setDefaultValue(getDefaultValue());
        // The summary shows the value at creation time. Order 2 places these items after checkbox
        // items and before list items.
        preference.setSummary(loadValue());
        preference.setOrder(2);
        return preference;
    }

}
