package com.evvalor.androideye.preferences.keys;

import com.evvalor.androideye.preferences2.BooleanPreferenceItem;
import com.evvalor.androideye.preferences2.PreferenceKeys;

/**
 * The account settings that backup reads: the same items that the account screen binds.
 */
public class AccountPreferences {
    public static final BooleanPreferenceItem ACCOUNT_BACKUP_OVER_MOBILE_DATA =
            PreferenceKeys.AccountKeys.ACCOUNT_BACKUP_OVER_MOBILE_DATA;
}
