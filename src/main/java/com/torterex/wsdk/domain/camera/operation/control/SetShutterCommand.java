/*
 * Builds one shutter on or off request and sends it over whichever transport executes it. The
 * control HTTP sender and the legacy sender both get the flag as "1" or "0". The BLE path sends
 * the matching shutter byte command and checks for the success reply. The only state is a single
 * immutable flag set at construction.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.wsdk.domain.camera.ParameterFlag;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleCpCommandResponses;
import com.torterex.wsdk.domain.camera.network.ble.BleCpCommands;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

public class SetShutterCommand extends CameraCommandBase<Void> {

    private static String GPCONTROL_URL = "/command/shutter";

    private final boolean mOn;

    public SetShutterCommand(boolean on) {
        mOn = on;
    }

    @Override
    public CameraCommandResult<Void> execute(GpControlHttpCommandSender sender) {
        // The flag reaches the sender as a string: true gives "1" and false gives "0".
        return new CameraCommandResult<Void>(sender.sendCommand(GPCONTROL_URL, String.valueOf(fromBoolean(mOn))));
    }

    @SuppressWarnings("deprecation")
    @Override
    public CameraCommandResult<Void> execute(LegacyCameraCommandSender sender) {
        return new CameraCommandResult<Void>(sender.sendCommand("bacpac/SH", String.valueOf(fromBoolean(mOn)), ParameterFlag.FLAG_TWO_DIGIT));
    }

    @Override
    public CameraCommandResult<Void> execute(BleCommandSender sender) {
        // Both on and off expect the same success reply bytes; the error key records which state
        // was requested.
        return CommandUtils.sendCameraControlCommand(sender, getCommandKey(), getBleCommandValue(),
                getBleCommandResponseValue(), getBleCommandErrorMessageKey());
    }

    private String getBleCommandErrorMessageKey() {
        // Yields text such as "GPCAMERA_SHUTTER shutterOn=true" for error reporting.
        return getCommandKey() + " shutterOn=" + mOn;
    }

    private byte[] getBleCommandValue() {
        return mOn ? BleCpCommands.SHUTTER_ON.getCommandBytes() : BleCpCommands.SHUTTER_OFF.getCommandBytes();
    }

    private byte[] getBleCommandResponseValue() {
        return BleCpCommandResponses.SET_SHUTTER_SUCCESS.getValue();
    }

    private int fromBoolean(boolean input) {
        return input ? 1 : 0;
    }

    @Override
    public String getCommandKey() {
        // Also forms the prefix of the BLE error message key.
        return "GPCAMERA_SHUTTER";
    }
}
