/*
 * Turns the camera's WiFi access point on or off. Over WiFi it can only switch the access point
 * off, delegating to a wrapped mode-0 ChangeWifiModeCommand. Over BLE it sends WIFI_ON or WIFI_OFF
 * and expects SET_WIFI_MODE_SUCCESS for either one.
 */
package com.torterex.wsdk.domain.camera.operation.setup;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleCpCommandResponses;
import com.torterex.wsdk.domain.camera.network.ble.BleCpCommands;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandDecorator;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

public class SetWifiApStateCommand extends CameraCommandDecorator<Void> {

    private final boolean mPowerOn;

    public SetWifiApStateCommand(boolean powerOn) {
        // The wrapped mode-0 command is what the WiFi path runs through super.execute.
        super(new ChangeWifiModeCommand(0));
        mPowerOn = powerOn;
    }

    @Override
    public CameraCommandResult<Void> execute(GpControlHttpCommandSender commandSender) {
        // Over WiFi the AP can only be turned off
        if(mPowerOn)
            return new CameraCommandResult<>("can't turn AP on using WiFi...");
        return super.execute(commandSender);
    }

    @Override
    public CameraCommandResult<Void> execute(BleCommandSender commandSender) {
        return CommandUtils
            .sendCameraControlCommand(
                    commandSender,
                    getCommandKey(),
                    getBleCommandValue(),
                    getBleCommandResponseValue(),
                    getBleCommandErrorMessageKey());
    }

    private String getBleCommandErrorMessageKey(){
        // For example, a power-off request gives the key "GPCAMERA_AP_CONTROL on= false".
        return getCommandKey()+ " on= "+mPowerOn;
    }

    private byte[] getBleCommandValue(){
        return mPowerOn? BleCpCommands.WIFI_ON.getCommandBytes(): BleCpCommands.WIFI_OFF.getCommandBytes();
    }

    private byte[] getBleCommandResponseValue(){
        // The same success response is expected whether the access point is being switched on or
        // off.
        return BleCpCommandResponses.SET_WIFI_MODE_SUCCESS.getValue();
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_AP_CONTROL";
    }
}
