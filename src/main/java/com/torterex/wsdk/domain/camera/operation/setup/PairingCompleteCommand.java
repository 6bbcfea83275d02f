/*
 * Tells the camera whether pairing succeeded and which phone name to record, over BLE or HTTP.
 * Over BLE, execute caps the name at 13 characters and encodes a RequestPairingFinish message. It
 * sends that as a wireless management command with a matching response id, then lets CommandUtils
 * turn the reply into a result. Over HTTP, the name is URL-encoded and sent in a query string with
 * a 1 or 0 success flag, and no length limit applies on that path.
 */
package com.torterex.wsdk.domain.camera.operation.setup;

import android.util.Log;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandResult;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.ByteUtils;
import com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.EnumPairingFinishState;
import com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.EnumWirelessManagementCommand;
import com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.RequestPairingFinish;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Indicates to camera that pairing operation has been completed (ie. success or failure),
 * along with the name of the device.
 */
public class PairingCompleteCommand extends CameraCommandBase<Void> {

	// The BLE device name has a max of 13 chars
	private static final int BLE_MAXIMUM_DEVICE_NAME_LENGTH = 13;
	private static final String  GPCONTROL = "/command/wireless/pair/complete";

	private static final String TAG = PairingCompleteCommand.class.getSimpleName();
	/**
	 * Wireless management command id sent over BLE, and on the next line the response id the
	 * sender is told to wait for.
	 */
	private static final int BLE_COMMAND_ID = EnumWirelessManagementCommand.PAIRING_FINISH.getValue();
	private static final int BLE_COMMAND_RSP_ID = EnumWirelessManagementCommand.PAIRING_FINISH_RSP.getValue();

	// true if pairing succeeded, false if it failed
	private final boolean mSuccess;

	// The device name sent to the camera
	private final String mDeviceName;

		
	public PairingCompleteCommand(boolean success, String deviceName){
		super();

		mSuccess = success;
		mDeviceName = deviceName;
	}

	@Override
	public CameraCommandResult<Void> execute(BleCommandSender commandSender) {
		// A null name is sent as an empty string, and a 16-character name is cut to its first 13
		// characters before encoding.
		String deviceName = mDeviceName != null ? mDeviceName : "";
		if(deviceName.length() > BLE_MAXIMUM_DEVICE_NAME_LENGTH){
			deviceName = deviceName.substring(0, BLE_MAXIMUM_DEVICE_NAME_LENGTH);
			Log.w(TAG, "PairingCompleteCommand: truncating name to '" + deviceName + "'");
		}

		byte[] data = new RequestPairingFinish.Builder()
				.result(mSuccess ? EnumPairingFinishState.SUCCESS : EnumPairingFinishState.FAILED)
				.phoneName(deviceName)
				.build()
				.encode();

		BleCommandResult commandResult = commandSender.sendWirelessManagementCommand(getCommandKey(), BLE_COMMAND_ID, data, BLE_COMMAND_RSP_ID);
		// A failed send returns a failed result whose message CommandUtils derives from the BLE
		// result, and response parsing is skipped.
		if(!commandResult.IsSuccess)
		{
			return new CameraCommandResult<>(
					false,
					null,
					CommandUtils.toCameraCommandResultErrorMessage(commandResult)
			);
		}
		final CameraCommandResult cameraCommandResult = CommandUtils.parseBleResultForResponseGeneric(commandResult, getCommandKey());

		Log.d(TAG, "success = " + cameraCommandResult.isSuccess() + ", errorMessage="+ cameraCommandResult.getErrorMessage());
		Log.d(TAG, "Response: " + ByteUtils.dumpBytes(commandResult.Data.getData()));

		return cameraCommandResult;
	}

	@Override
	public CameraCommandResult<Void> execute(GpControlHttpCommandSender commandSender) {
		// url encode device name
		String deviceName;
		try {
			// UTF-8 URL encoding turns spaces into '+' and escapes '&' and '=', so "My Phone" is
			// sent as deviceName=My+Phone without breaking the query string.
			deviceName = URLEncoder.encode(mDeviceName != null ? mDeviceName : "", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "ERROR: unable to url encode deviceName with UTF-8", e);
			deviceName = mDeviceName;
		}

		// The camera receives 1 for success and 0 for failure, as in
		// "/command/wireless/pair/complete?success=1&deviceName=My+Phone".
		final int successFlag = mSuccess ? 1 : 0;
		return new CameraCommandResult<>(commandSender.sendCommand(GPCONTROL + "?success=" + successFlag + "&deviceName=" + deviceName));
	}

	@Override
	public String getCommandKey() {
		return "GPCAMERA_WIRELESS_PAIRING_COMPLETE";
	}

}
