/*
 * Starts or stops the preview stream over HTTP using /gp/gpExec requests for the gpStreamA9
 * process instead of /gp/gpControl. PreviewEnabledCommand selects this delegate only for the two
 * listed models at major version 1 or below.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.view.PreviewWindow;

/*package*/  class PreviewWithGpExecCommand  extends CameraCommandBase {
    private static final String GPEXEC_START = "/gp/gpExec?p1=gpStreamA9&c1=restart";
    private static final String GPEXEC_STOP = "/gp/gpExec?p1=gpStreamA9&c1=stop";
    private final boolean mEnabled;

    public PreviewWithGpExecCommand(boolean enable) {
        this.mEnabled = enable;
    }

    @Override
    public CameraCommandResult execute(GpControlHttpCommandSender senderManager) {
        String svcSave;
        if (mEnabled) {
            svcSave = GPEXEC_START;
        } else {
            svcSave = GPEXEC_STOP;
        }
        // The result mirrors sendToBoss directly. Enabling sends c1=restart and disabling sends
        // c1=stop.
        boolean result = senderManager.sendToBoss(svcSave);
        Log.d(PreviewWindow.TAG, "set preview hawaii EXEC: " + svcSave + ", result: " + result);
        return new CameraCommandResult(result);
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_PREVIEW_LEGACY";
    }
}
