/*
 * Requests pairing with a new wireless remote. The GpControl path sends the fixed pair path with
 * no parameters. The legacy path sends "bacpac/WI" with the value "3" and the two-digit flag. Each
 * path wraps the sender's response directly in the result.
 */
package com.torterex.wsdk.domain.camera.operation.setup;

import com.torterex.wsdk.domain.camera.ParameterFlag;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

public class SetWifiModeNewRC extends CameraCommandBase {

    private static final String GPCONTROL = "/command/wireless/rc/pair";

    @Override
    public CameraCommandResult execute(GpControlHttpCommandSender commandSender) {
        return new CameraCommandResult(commandSender.sendCommand(GPCONTROL));
    }

    @Override
    public CameraCommandResult execute(LegacyCameraCommandSender commandSender) {
        return new CameraCommandResult(commandSender.sendCommand("bacpac/WI", String.valueOf(3), ParameterFlag.FLAG_TWO_DIGIT));
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_USE_NEW_WIRELESS_REMOTE_ID";
    }
}
