package com.evvalor.androideye.config.features;

import com.evvalor.androideye.preferences2.BooleanPreferenceItem;
import com.evvalor.androideye.preferences2.PreferenceKeys;

/**
 * Features that are switched on and off by a preference, off unless it is set. Each flag reads
 * the preference item of the same name.
 */
public enum FeatureFlag {
    ENABLE_DOTS_TOOL(PreferenceKeys.CritiqueKeys.ENABLE_DOTS_TOOL),
    ENABLE_TAG_GROUPING(PreferenceKeys.CritiqueKeys.ENABLE_TAG_GROUPING);

    private final BooleanPreferenceItem preference;

    FeatureFlag(BooleanPreferenceItem preference) {
        this.preference = preference;
    }

    public boolean isEnabled() {
        return preference.loadValue();
    }
}
