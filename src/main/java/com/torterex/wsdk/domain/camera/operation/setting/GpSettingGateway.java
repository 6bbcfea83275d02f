/*
 * Wraps a command sender with three setting operations, each building a new command and passing it
 * to the sender's process. setSetting and resetProtuneToDefault reduce the result to its success
 * flag, while setSettingWithResponse returns the whole result.
 */
package com.torterex.wsdk.domain.camera.operation.setting;

import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

public class GpSettingGateway {
    private final ICameraCommandSender mSender;

    public GpSettingGateway(ICameraCommandSender sender) {
        mSender = sender;
    }

    public boolean setSetting(SettingOption setting) {
        final CameraCommandResult<Void> result = mSender.process(new ChangeSettingCommand(setting));
        return result.isSuccess();
    }

    public CameraCommandResult setSettingWithResponse(SettingOption setting) {
        return mSender.process(new ChangeSettingCommand(setting));
    }

    public boolean resetProtuneToDefault(CameraModes.ModeGroup modeGroup) {
        return mSender.process(new ResetProtuneCommand(modeGroup)).isSuccess();
    }
}
