/*
 * Gives backup code a second name for the developer backup-logging switch; both constants refer to
 * the same item object.
 */
package com.evvalor.androideye.preferences.keys;

import com.evvalor.androideye.preferences2.BooleanPreferenceItem;
import com.evvalor.androideye.preferences2.PreferenceKeys;

/**
 * Developer switches: the same items as PreferenceKeys.DeveloperKeys.
 */
public class DebugPreferences {
    public static final BooleanPreferenceItem ENABLE_BACKUP_LOGGING =
            PreferenceKeys.DeveloperKeys.ENABLE_BACKUP_LOGGING;
}
