/*
 * Requests a tag moment from the camera. Over HTTP it calls /command/storage/tag_moment; over BLE
 * it sends the TAG command bytes and expects TAG_SUCCESS. Only these two execute overloads are
 * overridden, so other senders get whatever CameraCommandBase provides.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleCpCommandResponses;
import com.torterex.wsdk.domain.camera.network.ble.BleCpCommands;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

public class HiLightMomentCommand extends CameraCommandBase {
    @Override
    public CameraCommandResult<Void> execute(GpControlHttpCommandSender senderManager) {
        // The HTTP result is just the boolean from sendCommand. GPCONTROL is a static constant, so
        // its declaration further down is initialised before any call.
        return new CameraCommandResult<>(senderManager.sendCommand(GPCONTROL));
    }

    @Override
    public CameraCommandResult<Void> execute(BleCommandSender senderManager) {
        return CommandUtils.sendCameraControlCommand(senderManager, getCommandKey(),
                getBleCommandValue(), getBleCommandResponseValue(), getBleCommandErrorMessageKey());
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_TAG_MOMENT";
    }

    private static final String GPCONTROL = "/command/storage/tag_moment";

    /**
     * The command key alone serves as the BLE error key, since this command takes no parameters.
     */
    private String getBleCommandErrorMessageKey() {
        return getCommandKey();
    }

    private byte[] getBleCommandValue() {
        return BleCpCommands.TAG.getCommandBytes();
    }

    private byte[] getBleCommandResponseValue() {
        return BleCpCommandResponses.TAG_SUCCESS.getValue();
    }
}
