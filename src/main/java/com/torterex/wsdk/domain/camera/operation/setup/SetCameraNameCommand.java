/*
 * Renames the camera through the legacy camera/CN command; the GPControl path returns
 * CameraCommandResult.FAIL every time without sending anything.
 */
package com.torterex.wsdk.domain.camera.operation.setup;

import com.torterex.common.GPTextUtil;
import com.torterex.wsdk.domain.camera.ParameterFlag;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

import java.util.Locale;

public class SetCameraNameCommand extends CameraCommandBase {

	private final String mName;
	
	public SetCameraNameCommand(String name){
		super();
		mName = name;
	}

	@Override
	public CameraCommandResult execute(GpControlHttpCommandSender commandSender) {
		// not supported over GPControl
		return CameraCommandResult.FAIL;
	}

	@Override
	public CameraCommandResult execute(LegacyCameraCommandSender commandSender) {
		// Names must be 1 to 31 characters long; longer or empty names fail locally without a
		// request, and a null name would throw here.
		if (mName.length() > 31 || mName.length() == 0){
			return  CameraCommandResult.FAIL;
		}
		
		// The parameter is '%', then the length as two lowercase hex digits, then the encoded
		// name, so a 31-character name starts with "%1f" and "Cam" starts with "%03".
		final String param = "%" + String.format(Locale.ENGLISH, "%02x", mName.length()) + GPTextUtil.encodeValue(mName);
		return new CameraCommandResult<>(commandSender.sendCommand("camera/CN", param, ParameterFlag.FLAG_NONE));
	}
	
	@Override
	public String getCommandKey(){
		return "GPCAMERA_INFO_NAME_ID";
	}
}
