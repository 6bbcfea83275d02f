/*
 * Starts or stops the preview stream over HTTP by sending one of two fixed gpStream requests
 * through sendToBoss. The flag set at construction picks the request, and the start request uses
 * c1=restart.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.view.PreviewWindow;

/*package*/  class PreviewWithGpControlCommand extends CameraCommandBase {
    private static final String GPCONTROL_START = "/gp/gpControl/execute?p1=gpStream&c1=restart";
    private final String GPCONTROL_STOP = "/gp/gpControl/execute?p1=gpStream&c1=stop";
    private final boolean mEnabled;

    public PreviewWithGpControlCommand(boolean enable) {
        this.mEnabled = enable;
    }

    @Override
    public CameraCommandResult execute(GpControlHttpCommandSender senderManager) {
        String svcSave;
        if (mEnabled) {
            svcSave = GPCONTROL_START;
        } else {
            svcSave = GPCONTROL_STOP;
        }
        // Success is exactly the boolean that sendToBoss returns. The chosen path and that result
        // are logged under the preview window's tag.
        boolean result = senderManager.sendToBoss(svcSave);
        Log.d(PreviewWindow.TAG, "set preview hawaii GPCONTROL: " + svcSave + ", result: " + result);
        return new CameraCommandResult(result);
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_PREVIEW";
    }
}
