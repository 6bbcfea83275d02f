/*
 * Switches the camera's locate mode on or off over GPControl, the legacy camera/LL command or BLE.
 * The HTTP and legacy paths send the flag as "1" or "0" via fromBoolean. The BLE path picks the
 * LOCATE_ON or LOCATE_OFF control bytes and passes them, with expected response bytes and an error
 * key, to CommandUtils.sendCameraControlCommand.
 */
package com.torterex.wsdk.domain.camera.operation.setup;

import com.torterex.wsdk.domain.camera.ParameterFlag;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleCpCommandResponses;
import com.torterex.wsdk.domain.camera.network.ble.BleCpCommands;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

class SetLocateOnCommand extends CameraCommandBase {
	
	private final boolean mOn;
	
	public SetLocateOnCommand(boolean on){
		super();
		mOn = on;
	}

	@Override
	public CameraCommandResult execute(GpControlHttpCommandSender commandSender) {
		return new CameraCommandResult<>(commandSender.sendCommand(GPCONTROL, String.valueOf(fromBoolean(mOn))));
	}

	@Override
	public CameraCommandResult execute(LegacyCameraCommandSender commandSender) {
		// Sends the same 1/0 text, with two-digit formatting requested through FLAG_TWO_DIGIT.
		return new CameraCommandResult<>(commandSender.sendCommand("camera/LL", String.valueOf(fromBoolean(mOn)), ParameterFlag.FLAG_TWO_DIGIT));
	}

	@Override
	public CameraCommandResult<Void> execute(BleCommandSender commandSender) {
		String eventTag = getCommandKey();
		byte[] cmdBytes = getBleCommandValue();
		byte[] rspBytes = getBleCommandResponseValue();
		String errorMessage = getBleCommandErrorMessageKey();

		return CommandUtils.sendCameraControlCommand(
				commandSender,
				eventTag,
				cmdBytes,
				rspBytes,
				errorMessage);
	}

	public String getBleCommandErrorMessageKey(){
		// Adds the requested state, e.g. "GPCAMERA_LOCATE_ID on= true", so a failed BLE call shows
		// which switch was attempted.
		return getCommandKey() + " on= " + mOn;
	}

	public byte[] getBleCommandValue(){
		if (mOn){
			return BleCpCommands.LOCATE_ON.getCommandBytes();
		} else {
			return BleCpCommands.LOCATE_OFF.getCommandBytes();
		}
	}

	public byte[] getBleCommandResponseValue(){
		return BleCpCommandResponses.SET_LOCATE_ON_SUCCESS.getValue();
	}
	
	/**
	 * Being static, this constant is set before any instance runs execute, even though it is
	 * declared after the methods that use it.
	 */
	private static final String GPCONTROL = "/command/system/locate";

	private int fromBoolean(boolean flag){
		return flag ? 1 : 0;
	}
	
	@Override
	public String getCommandKey(){
		return "GPCAMERA_LOCATE_ID";
	}
}
