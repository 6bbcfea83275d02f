package com.torterex.wsdk.domain.camera.operation.setup;

import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;

import java.util.Date;

/**
 * Camera setup operations (like configuring the wifi module) for a GoPro Camera agnostic of
 * transport protocol.
 */
public class GpSetupGateway
{
	/**
	 * Every operation is handed to this sender through process(). The gateway holds no other
	 * state.
	 */
	private final ICameraCommandSender mSenderManager;

	public GpSetupGateway(ICameraCommandSender sender){
		mSenderManager = sender;
	}

	/**
	 * Attempts to reset the Wi-Fi module in the camera
	 * @return {@code true} if success, {@code false} otherwise.
	 */
	public boolean resetWiFiModule() {
		// On gpControl this always returns true, because ResetWifiModuleCommand sends nothing
		// there.
		return mSenderManager.process(new ResetWifiModuleCommand()).isSuccess();
	}
	
	/**
	 * Configures the Wi-Fi module into current remote control mode
	 * @return {@code true} if success, {@code false} otherwise
	 */
	public boolean setWifiModeToCurrentRC() {
		return mSenderManager.process(new SetWifiModeCurrentRC()).isSuccess();
	}
	
	/**
	 * Configures the Wi-Fi module into new remote control mode. Returns true only if the command
	 * result is a success.
	 */
	public boolean setWifiModeToNewRC() {
		return mSenderManager.process(new SetWifiModeNewRC()).isSuccess();
	}

	/**
	 * Turns the locate mode on the camera on or off
	 * @param on {@code true} to turn on locate, {@code false} to turn off
	 * @return the result of the command
	 */
	public CameraCommandResult<Void> setLocate(boolean on){
		return mSenderManager.process(new SetLocateOnCommand(on));
	}

	/**
	 * The date is turned into camera fields using the device's default time zone, in
	 * SetDateTimeCommand.
	 */
	public boolean setDateTime(Date date){
		 return mSenderManager.process(new SetDateTimeCommand(date)).isSuccess();
	}


}
