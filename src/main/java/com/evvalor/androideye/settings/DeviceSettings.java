package com.evvalor.androideye.settings;

import com.evvalor.androideye.preferences2.BooleanPreferenceItem;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.androideye.preferences2.StringPreferenceItem;

/**
 * The settings of this device: its name, as the account's device list shows it, and whether
 * backups may use mobile data. The same items as in PreferenceKeys.AccountKeys.
 */
public class DeviceSettings {
    public static final StringPreferenceItem DEVICE_NAME = PreferenceKeys.AccountKeys.DEVICE_NAME;
    public static final BooleanPreferenceItem mobileDataBackup =
            PreferenceKeys.AccountKeys.ACCOUNT_BACKUP_OVER_MOBILE_DATA;
}
