package com.torterex.wsdk.domain.camera.setting;

import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

import java.util.ArrayList;

/**
 * Told when a setting changes: its selected option, whether it is enabled, or which options it
 * offers.
 */
public interface ISettingObserver {

    void onSelectedValueChanged(String key, SettingOption selected);

    void onEnabledChanged(String key, boolean enabled);

    void onSettingOptionsChanged(String key, ArrayList<SettingOption> options);
}
