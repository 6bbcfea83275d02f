/*
 * Sends one setting change, a string key and an integer value, to the camera over whichever
 * transport processes the command. Both HTTP senders take the pair as it is, while the BLE path
 * first encodes it into a byte payload. Results carry no data, only success or failure.
 */
package com.torterex.wsdk.domain.camera.operation.setting;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

public class ChangeSettingCommand extends CameraCommandBase<Void> {
    private final String mSettingKey;
    private final int mSettingValue;

    /**
     * Takes the key from the option's operation and the value from its value.
     */
    public ChangeSettingCommand(SettingOption setting) {
        this(setting.getOperation(), setting.getValue());
    }

    public ChangeSettingCommand(String settingKey, int settingValue) {
        mSettingKey = settingKey;
        mSettingValue = settingValue;
    }

    @Override
    public CameraCommandResult<Void> execute(GpControlHttpCommandSender commandSender) {
        return new CameraCommandResult<>(commandSender.sendCommand(mSettingKey, mSettingValue));
    }

    @Override
    public CameraCommandResult<Void> execute(LegacyCameraCommandSender commandSender) {
        return new CameraCommandResult<>(commandSender.sendCommand(mSettingKey, mSettingValue));
    }

    @Override
    public CameraCommandResult<Void> execute(BleCommandSender commandSender) {
        // When the encoder returns null, FAIL comes back and nothing is written to the camera.
        final byte[] value = BleCommandSender.getSettingCommandValue(mSettingKey, mSettingValue);
        return value == null ? CameraCommandResult.FAIL :
                new CameraCommandResult<>(commandSender.sendSetSetting(value));
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_CHANGE_SETTING";
    }
}
