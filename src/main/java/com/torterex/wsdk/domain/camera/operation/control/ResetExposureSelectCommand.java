/*
 * Resets exposure selection by sending /command/liveview/exposure_mode with mode=0 over HTTP, the
 * fixed counterpart to SetExposureSelectCommand. Only the HTTP sender overload is overridden.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

public class ResetExposureSelectCommand extends CameraCommandBase {
    private static final String GPCONTROL = "/command/liveview/exposure_mode?mode=0";

    @Override
    public CameraCommandResult execute(GpControlHttpCommandSender senderManager) {
        return new CameraCommandResult(senderManager.sendCommand(GPCONTROL));
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_EXPOSURE_SELECT_RESET";
    }
}
