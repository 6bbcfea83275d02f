/*
 * Builds the section, setting, option and command objects for a settings parser while leaving
 * their concrete types to the implementation; createOption is given the setting its option belongs
 * to, and commands always come out as the concrete GpCommand type.
 */
package com.torterex.wsdk.domain.camera.setting;

import com.torterex.wsdk.domain.camera.setting.model.GpCommand;
import com.torterex.wsdk.domain.camera.setting.model.WidgetType;

public interface ISettingFactory<TSettingCategory, TSetting, TOption> {
    TSettingCategory createSettingCategory(String key, String label);
    TSetting createSetting(String key, String url, String displayName);
    void setType(TSetting setting, String type);
    void setDisplayName(TSetting setting, String displayName);
    TOption createOption(TSetting setting, int value, String label);
    GpCommand createCommand(String key, String label, WidgetType type);
}
