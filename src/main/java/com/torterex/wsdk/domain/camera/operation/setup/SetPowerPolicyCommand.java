/*
 * Sends a camera's suspend and resume power policies, each built as a PowerPolicy and encoded to
 * bytes. Over BLE it sends two wireless-management requests, suspend first and then resume. A
 * transport failure or a negative parsed reply on the suspend step returns at once, so the resume
 * step is not sent. Over HTTP both encoded policies travel together in one query string.
 */
package com.torterex.wsdk.domain.camera.operation.setup;

import android.util.Log;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandResult;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.ByteUtils;
import com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.EnumWirelessManagementCommand;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;
import com.torterex.wsdk.domain.camera.operation.setup.model.PowerPolicy;

public class SetPowerPolicyCommand extends CameraCommandBase<Boolean> {
    /**
     * Both policies are encoded each time execute runs; the constructor does no null check, so a
     * null policy throws NullPointerException at encode time.
     */
    private final PowerPolicy mCameraPowerOnPolicy;
    private final PowerPolicy mCameraPowerOffPolicy;
    private static final String GPCONTROL = "/command/system/suspend_resume_state";

    public SetPowerPolicyCommand(PowerPolicy cameraPowerOnPolicy, PowerPolicy cameraPowerOffPolicy){
        mCameraPowerOnPolicy = cameraPowerOnPolicy;
        mCameraPowerOffPolicy = cameraPowerOffPolicy;
    }

    @Override
    public CameraCommandResult execute(BleCommandSender commandSender) {
        // The suspend sequence is sent first, then the resume sequence.
        BleCommandResult powerOffResult = commandSender.sendWirelessManagementCommand(
                "PowerOffPolicy",
                EnumWirelessManagementCommand.SET_SUSPEND_SEQUENCE.getValue(),
                mCameraPowerOffPolicy.encode(),
                EnumWirelessManagementCommand.SET_SUSPEND_SEQUENCE_RSP.getValue());

        // A transport-level failure becomes a failed result carrying the sender's error text, and
        // the reply is not parsed.
        if(!powerOffResult.IsSuccess)
            return new CameraCommandResult(false, null, CommandUtils.toCameraCommandResultErrorMessage(powerOffResult));

        // Parsing the camera's reply under this command's key tells whether the camera accepted
        // the suspend sequence; only a success here lets the resume step run.
        CameraCommandResult powerOffCommandResult = CommandUtils.parseBleResultForResponseGeneric(powerOffResult, getCommandKey());
        // Parse data to know what error
        Log.d(TAG, " powerOffResult success = " + powerOffCommandResult.isSuccess() + ", errorMessage=" + powerOffCommandResult.getErrorMessage());
        Log.d(TAG, " powerOffResult response: " + ByteUtils.dumpBytes(powerOffResult.Data.getData()));
        // Returning here means only the suspend sequence has been sent in this call.
        if(!powerOffCommandResult.isSuccess())
            return powerOffCommandResult;

        BleCommandResult powerOnResult = commandSender.sendWirelessManagementCommand(
                "PowerOnPolicy",
                EnumWirelessManagementCommand.SET_RESUME_SEQUENCE.getValue(),
                mCameraPowerOnPolicy.encode(),
                EnumWirelessManagementCommand.SET_RESUME_SEQUENCE_RSP.getValue());

        if(!powerOnResult.IsSuccess)
            return new CameraCommandResult(false, null, CommandUtils.toCameraCommandResultErrorMessage(powerOnResult));

        // Parse data to know what error
        CameraCommandResult powerOnCommandResult = CommandUtils.parseBleResultForResponseGeneric(powerOnResult, getCommandKey());

        Log.d(TAG, " powerOnResult success = " + powerOnCommandResult.isSuccess() + ", errorMessage=" + powerOnCommandResult.getErrorMessage());
        Log.d(TAG, " powerOnResult response: " + ByteUtils.dumpBytes(powerOnResult.Data.getData()));
        // The command's overall result is the resume step's parsed result, since the suspend step
        // has already been checked.
        return powerOnCommandResult;
    }

    @Override
    public CameraCommandResult<Boolean> execute(GpControlHttpCommandSender commandSender) {
        // Builds a path such as
        // "/command/system/suspend_resume_state?suspend=<bytes>&resume=<bytes>", with each byte
        // array turned into text by the sender's encodeBytes.
        String command = GPCONTROL
            + "?suspend="
            + commandSender.encodeBytes(mCameraPowerOffPolicy.encode())
            + "&resume="
            + commandSender.encodeBytes(mCameraPowerOnPolicy.encode());

        return new CameraCommandResult(commandSender.sendCommand(command));
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_WIRELESS_SET_POWER_POLICY";
    }
}
