/*
 * Switches the camera to a mode group, using the injected ICameraModeMapper to turn the
 * CameraModes.ModeGroup into a numeric group id. The HTTP path sends the id as the argument of
 * /command/mode. The BLE path packs it into a three-byte control command and checks the reply
 * against CHANGE_CAMERA_MODE_GROUP_SUCCESS. A negative id stops both paths early with an error
 * naming the group, and the legacy path always returns an unsupported-operation message without
 * contacting the camera.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleCpCommandResponses;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

public class ChangeModeGroupCommand extends CameraCommandBase<Void> {
    private final CameraModes.ModeGroup mGroup;
    private final ICameraModeMapper mCameraModeMapper;

    public ChangeModeGroupCommand(ICameraModeMapper cameraModeMapper, CameraModes.ModeGroup group) {
        this.mCameraModeMapper = cameraModeMapper;
        this.mGroup = group;
    }

    private final String GPCONTROL = "/command/mode";
    @Override
    public CameraCommandResult<Void> execute(GpControlHttpCommandSender senderManager) {
        int modeGroupId = mCameraModeMapper.getGroupValue(mGroup);
        if (modeGroupId < 0) {
            return createInvalidInputResponse();
        }
        // The id is passed as a separate string argument rather than appended as a query string,
        // unlike in the mode-change command.
        return new CameraCommandResult<>(senderManager.sendCommand(GPCONTROL, String.valueOf(modeGroupId)));
    }

    @Override
    public CameraCommandResult<Void> execute(LegacyCameraCommandSender senderManager) {
        // No mapper lookup happens here, so even a group the mapper knows fails on this sender.
        return new CameraCommandResult<>("Unsupported operation on Hero 3+ and older cameras");
    }

    @Override
    public CameraCommandResult<Void> execute(BleCommandSender senderManager) {
        int groupValue = mCameraModeMapper.getGroupValue(mGroup);
        if (groupValue < 0) {
            return createInvalidInputResponse();
        }
        return CommandUtils.sendCameraControlCommand(senderManager, getCommandKey(),
                getBleCommandValue(groupValue), getBleCommandResponseValue(), getBleCommandErrorMessageKey());
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_MODE";
    }

    private CameraCommandResult<Void> createInvalidInputResponse() {
        return new CameraCommandResult(
                "Invalid command input. " + mGroup + " is not supported on this camera");
    }

    private String getBleCommandErrorMessageKey() {
        return getCommandKey() + " " + mGroup.toString();
    }

    private byte[] getBleCommandResponseValue() {
        return BleCpCommandResponses.CHANGE_CAMERA_MODE_GROUP_SUCCESS.getValue();
    }

    /**
     * The group id sits at index 2 after two fixed bytes, so group 1 gives {2, 1, 1}. The cast
     * keeps only the low eight bits of the id.
     */
    private byte[] getBleCommandValue(int groupValue) {
        byte[] bytes = new byte[3];
        bytes[0] = 2;
        bytes[1] = 1;
        bytes[2] = (byte)groupValue;
        return bytes;
    }
}
