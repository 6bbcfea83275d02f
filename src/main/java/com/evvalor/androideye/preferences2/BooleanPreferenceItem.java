/*
 * Wraps one boolean entry in the app's default SharedPreferences. It reads and writes the value,
 * keeps a CompoundButton and the stored value in sync both ways, and builds a CheckBoxPreference
 * for a settings screen.
 */
package com.evvalor.androideye.preferences2;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.google.common.base.Objects;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.apps.coachseye.free.R;

public class BooleanPreferenceItem implements CompoundButton.OnCheckedChangeListener, PreferenceFactory {
    private final String key;
    private final boolean defaultValue;

    public BooleanPreferenceItem(final String key) {
        this(key, false);
    }

    /**
     * The Boolean is unboxed into the primitive field, so a null default throws
     * NullPointerException.
     */
    public BooleanPreferenceItem(final String key, final Boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public void bindToButton(final CompoundButton button) {
        // The button is set before the listener is attached, so loading the stored state does not
        // write it back.
        button.setChecked(loadValue());
        button.setOnCheckedChangeListener(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(button.getContext());
        // The watcher stores itself as a tag on the button because SharedPreferences holds
        // listeners only weakly; without that reference it could be collected and stop updating
        // the button. Each call registers another watcher.
        preferences.registerOnSharedPreferenceChangeListener(new CheckedPreferenceWatcher(this.getKey(), button));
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
    public boolean getDefaultValue() {
        return defaultValue;
    }

    public void saveValue(final Boolean checked) {
        PreferenceManager.getDefaultSharedPreferences(AndroidEyeApplication.getInstance()).edit()
            .putBoolean(key, checked).apply();
    }

    public Boolean loadValue() {
        return PreferenceManager.getDefaultSharedPreferences(AndroidEyeApplication.getInstance())
            .getBoolean(key, defaultValue);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        saveValue(isChecked);
    }

    /** {@inheritDoc} */
    @Override
    public Preference createPreference(final Context context, final String settingName) {
        final CheckBoxPreference preference = new CheckBoxPreference(context);
        preference.setKey(getKey());
        preference.setTitle(settingName);
        preference.setDefaultValue(getDefaultValue());
        // Order 1 puts checkbox items ahead of text items (order 2) and list items (order 3) built
        // by the sibling factories.
        preference.setOrder(1);
        return preference;
    }

    private static class CheckedPreferenceWatcher
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        private final String key;
        private final CompoundButton button;

        private CheckedPreferenceWatcher(final String key, final CompoundButton button) {
            this.key = key;
            this.button = button;
            button.setTag(R.id.preferenceWatcher, this);
        }

        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
            // Changes to other keys are ignored. The new state is read with false as its fallback,
            // not the item's default.
            if (Objects.equal(this.key, key)) {
                button.setChecked(sharedPreferences.getBoolean(key, false));
            }
        }
    }
}
