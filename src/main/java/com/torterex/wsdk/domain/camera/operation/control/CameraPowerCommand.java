/*
 * Turns the camera on or off over whichever transport the sender represents, with one execute
 * overload each for the HTTP control sender, the legacy sender and the BLE sender, all driven by
 * the single mPowerOn flag fixed at construction. Power-off goes out as the sleep path over HTTP,
 * value 0 on the legacy sender, or the SLEEP command bytes over BLE checked against SLEEP_SUCCESS.
 * Power-on is sendWolPacket over HTTP, value 1 on the legacy sender, or a reconnect over BLE.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import android.util.Log;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleConnectionStatus;
import com.torterex.wsdk.domain.camera.network.ble.BleCpCommandResponses;
import com.torterex.wsdk.domain.camera.network.ble.BleCpCommands;
import com.torterex.wsdk.domain.camera.network.ble.Wireless20Device;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

public class CameraPowerCommand extends CameraCommandBase<Void> {
    private static final String GPCONTROL_OFF = "/command/system/sleep";

    private final boolean mPowerOn;
    /**
     * Shared by every instance for the HTTP power-on success case, so that path returns the same
     * object each time instead of allocating a new one.
     */
    private static final CameraCommandResult POWER_ON_SUCCESS = new CameraCommandResult(true);

    public CameraPowerCommand(boolean powerOn) {
        mPowerOn = powerOn;
    }

    @Override
    public CameraCommandResult<Void> execute(GpControlHttpCommandSender senderManager) {
        Log.d(TAG, "Sending power command on WIFI...");
        // Power-off reports whatever sendCommand returned for the sleep path. Power-on has no
        // reply to read, so success only means sendWolPacket did not throw.
        if (!mPowerOn)
            return new CameraCommandResult(senderManager.sendCommand(GPCONTROL_OFF));
        else {
            try {
                senderManager.sendWolPacket();
                return POWER_ON_SUCCESS;
            } catch (Exception e) {
                Log.d(TAG, "exception sending WOL packet", e);
                return new CameraCommandResult(false);
            }
        }
    }

    @Override
    public CameraCommandResult<Void> execute(LegacyCameraCommandSender senderManager) {
        Log.d(TAG, "Sending power command on WIFI...");
        // The legacy sender uses one endpoint for both directions, and the flag is encoded as 1
        // for on and 0 for off.
        return new CameraCommandResult(senderManager.sendCommand("bacpac/PW", mPowerOn ? 1 : 0));
    }

    @Override
    public CameraCommandResult<Void> execute(BleCommandSender senderManager) {
        Log.d(TAG, "Sending power command on BLE...");
        if (mPowerOn) {
            try {
                Wireless20Device device = senderManager.getDevice();
                // A device that is already connected counts as powered on, so no reconnect is
                // attempted and true is returned at once.
                if (device.isConnected()) {
                    return new CameraCommandResult(true);
                }
                // reconnect is declared to throw InterruptedException, which is caught below and
                // turned into a message result rather than rethrown.
                BleConnectionStatus status = device.reconnect(true);
                Log.d(TAG, "BLE PowerOn Result success=" + status.isSuccess()
                        + ", message=" + status.getDebugMessage());
                if (status.isSuccess()) {
                    return new CameraCommandResult(true);
                }
                return new CameraCommandResult("Power on reconnect failed");
            } catch (InterruptedException e) {
                return new CameraCommandResult("Power on reconnect interrupted");
            }
        } else {
            return CommandUtils.sendCameraControlCommand(senderManager, getCommandKey(),
                    getBleCommandValue(), getBleCommandResponseValue(), getBleCommandErrorMessageKey());
        }
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_POWER_ID";
    }

    private String getBleCommandErrorMessageKey() {
        return getCommandKey() + ": powerOn=" + mPowerOn + " ";
    }

    private byte[] getBleCommandValue() {
        return BleCpCommands.SLEEP.getCommandBytes();
    }

    private byte[] getBleCommandResponseValue() {
        return BleCpCommandResponses.SLEEP_SUCCESS.getValue();
    }
}
