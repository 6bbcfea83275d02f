/*
 * Resets the Protune settings of one mode group to their defaults, with the request chosen by
 * transport. HTTP uses one endpoint per group, and the legacy sender gets a fixed command. Over
 * BLE it sends a control-point command whose bytes and expected success reply are both picked by
 * group. The BLE path hands sending and reply matching to CommandUtils, passing the command key
 * and a group-tagged key for error messages.
 */
package com.torterex.wsdk.domain.camera.operation.setting;

import android.util.Log;

import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleCpCommandResponses;
import com.torterex.wsdk.domain.camera.network.ble.BleCpCommands;
import com.torterex.wsdk.domain.camera.network.ble.ByteUtils;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

public class ResetProtuneCommand extends CameraCommandBase {
    private final CameraModes.ModeGroup mMode;

    public ResetProtuneCommand(CameraModes.ModeGroup mode) {
        mMode = mode;
    }

    @Override
    public CameraCommandResult execute(GpControlHttpCommandSender commandSender) {
        String endpoint = null;
        // Each group maps to its own reset path, held in the constants at the end of the class.
        switch (mMode) {
            case Video:
                endpoint = GPCONTROL_VIDEO;
                break;
            case Photo:
                endpoint = GPCONTROL_PHOTO;
                break;
            case Multishot:
                endpoint = GPCONTROL_MULTISHOT;
                break;
        }
        return new CameraCommandResult<>(commandSender.sendCommand(endpoint));
    }

    @Override
    public CameraCommandResult execute(LegacyCameraCommandSender commandSender) {
        // This request is the same for every group, so the mode plays no part here.
        return new CameraCommandResult<>(commandSender.sendCommand("camera/PT", 2));
    }

    @Override
    public CameraCommandResult<Void> execute(BleCommandSender commandSender) {
        return CommandUtils.sendCameraControlCommand(commandSender, getCommandKey(), getBleCommandValue(),
                getBleCommandResponseValue(), getBleCommandErrorMessageKey());
    }

    /**
     * For example, Video gives "GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT Video" if ModeGroup keeps
     * the default enum toString.
     */
    private String getBleCommandErrorMessageKey() {
        return getCommandKey() + " " + mMode.toString();
    }

    /**
     * Multishot maps to the multishot video reset command. Unsupported groups log a warning and
     * yield the shared empty array instead of throwing.
     */
    private byte[] getBleCommandValue() {
        switch(mMode) {
            case Photo:
                return BleCpCommands.PHOTO_PROTUNE_RESET.getCommandBytes();
            case Video:
                return BleCpCommands.VIDEO_PROTUNE_RESET.getCommandBytes();
            case Multishot:
                return BleCpCommands.MULTISHOT_VIDEO_PROTUNE_RESET.getCommandBytes();
            default:
                Log.w(TAG, "getBleCommandValue: unsupported group " + mMode);
                return ByteUtils.EMPTY_BYTES;
        }
    }

    /**
     * Mirrors getBleCommandValue case by case, so the reply expected for each group matches the
     * command sent for it.
     */
    private byte[] getBleCommandResponseValue() {
        switch(mMode) {
            case Photo:
                return BleCpCommandResponses.PHOTO_PROTUNE_RESET_SUCCESS.getValue();
            case Video:
                return BleCpCommandResponses.VIDEO_PROTUNE_RESET_SUCCESS.getValue();
            case Multishot:
                return BleCpCommandResponses.MULTISHOT_PROTUNE_RESET_SUCCESS.getValue();
            default:
                Log.w(TAG, "getBleCommandResponseValue: unsupported group " + mMode);
                return ByteUtils.EMPTY_BYTES;
        }
    }

    @Override
    public String getCommandKey() {
        // Every group uses this one key, including photo and multishot resets.
        return "GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT";
    }

    private static final String GPCONTROL_VIDEO = "/command/video/protune/reset";
    private static final String GPCONTROL_PHOTO = "/command/photo/protune/reset";
    private static final String GPCONTROL_MULTISHOT = "/command/multi_shot/protune/reset";
}
