/*
 * Starts or stops the preview stream over HTTP like the plain gpControl variant, but its start
 * request adds a1=proto_v2. Its stop request is the same string as that variant's.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.view.PreviewWindow;

/*package*/ class PreviewWithVariableLengthCommand  extends CameraCommandBase{
    private static final String GPCONTROL_START = "/gp/gpControl/execute?p1=gpStream&a1=proto_v2&c1=restart";
    private static final String GPCONTROL_STOP = "/gp/gpControl/execute?p1=gpStream&c1=stop";
    private final boolean mEnabled;

    public PreviewWithVariableLengthCommand(boolean enable) {
        this.mEnabled = enable;
    }

    @Override
    public CameraCommandResult execute(GpControlHttpCommandSender senderManager) {
            // Hawaii needs to use "proto_v2" argument to set vid/aud packet length
        String svcSave;
        if (mEnabled) {
            svcSave = GPCONTROL_START;
        } else {
            svcSave = GPCONTROL_STOP;
        }
        // The boolean from sendToBoss is the whole result; no retry or fallback to the plain start
        // request is made.
        boolean result = senderManager.sendToBoss(svcSave);
        Log.d(PreviewWindow.TAG, "set preview hawaii: " + svcSave + ", result: " + result);
        return new CameraCommandResult(result);
    }

    @Override
    public CameraCommandResult execute(LegacyCameraCommandSender senderManager) {
        // Always reports CameraCommandResult.FAIL for the legacy sender. PreviewEnabledCommand
        // handles that sender itself, so this overload is not reached through that path.
        return CameraCommandResult.FAIL;
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_PREVIEW_V2";
    }
}
