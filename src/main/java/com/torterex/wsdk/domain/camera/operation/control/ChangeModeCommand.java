/*
 * Switches the camera to a specific mode, given as a CameraModes value, and works out the numbers
 * to send for each transport. The legacy path asks the sender itself for a single mode value,
 * while the HTTP and BLE paths ask the shared ICameraModeMapper for a (mode, sub-mode) pair. A
 * negative number from either lookup means the mode is not available on this camera, and the
 * command then returns an error result without sending anything.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import android.util.Pair;

import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleCpCommandResponses;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

public class ChangeModeCommand extends CameraCommandBase<Void> {
    private final CameraModes mMode;
    private static final String TAG = ChangeModeCommand.class.getSimpleName();
    private final ICameraModeMapper mCameraModeMapper;

    public ChangeModeCommand(ICameraModeMapper cameraModeMapper, CameraModes mode) {
        this.mMode = mode;
        mCameraModeMapper = cameraModeMapper;
    }

    private static final String GPCONTROL = "/command/sub_mode";

    @Override
    public CameraCommandResult<Void> execute(LegacyCameraCommandSender senderManager) {
        int modeValue = senderManager.getModeValue(mMode);
        // A negative value from getModeValue is the not-supported signal; zero is a valid value
        // and is sent.
        if (modeValue < 0) {
            return createInvalidInputResponse();
        }
        return new CameraCommandResult<>(senderManager.sendCommand("camera/CM", modeValue));
    }

    @Override
    public CameraCommandResult<Void> execute(GpControlHttpCommandSender senderManager) {
        Pair<Integer, Integer> mode = mCameraModeMapper.getModeValue(mMode);
        int modeValue = mode.first;
        int subModeValue = mode.second;
        // Both halves must be non-negative. For the pair (1, 2) the request path becomes
        // /command/sub_mode?mode=1&sub_mode=2.
        if ((modeValue >= 0) && (subModeValue >= 0)) {
            return new CameraCommandResult<>(senderManager.sendCommand(GPCONTROL + "?mode=" + modeValue +
                    "&sub_mode=" + subModeValue));
        } else {
            return createInvalidInputResponse();
        }
    }

    @Override
    public CameraCommandResult<Void> execute(BleCommandSender senderManager) {
        Pair<Integer, Integer> mode = mCameraModeMapper.getModeValue(mMode);
        int modeValue = mode.first;
        int subModeValue = mode.second;
        if ((modeValue >= 0) && (subModeValue >= 0)) {
            return CommandUtils.sendCameraControlCommand(senderManager, getCommandKey(),
                    getBleCommandValue(modeValue, subModeValue), getBleCommandResponseValue(),
                    getBleCommandErrorMessageKey());
        } else {
            return createInvalidInputResponse();
        }
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_SUBMODE";
    }

    private CameraCommandResult<Void> createInvalidInputResponse() {
            return new CameraCommandResult(
                "Invalid command input. " + mMode + " is not supported on this camera");
    }

    private String getBleCommandErrorMessageKey() {
        return getCommandKey() + " " + mMode.toString();
    }

    private byte[] getBleCommandResponseValue() {
        return BleCpCommandResponses.CHANGE_CAMERA_MODE_SUCCESS.getValue();
    }

    /**
     * Packs the pair into five bytes, with the mode at index 2 and the sub-mode at index 4; the
     * other bytes are fixed. For mode 1 and sub-mode 2 the array is {3, 1, 1, 1, 2}. Each cast
     * keeps only the low eight bits, so a value of 300 would be sent as 44. Callers only reach
     * this method with values already checked to be non-negative.
     */
    private byte[] getBleCommandValue(int modeValue, int subModeValue) {
        byte[] bytes = new byte[5];
        bytes[0] = 3;
        bytes[1] = 1;
        bytes[2] = (byte)modeValue;
        bytes[3] = 1;
        bytes[4] = (byte)subModeValue;
        return bytes;
    }
}
