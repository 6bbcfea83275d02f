/*
 * Starts or stops the camera's live preview stream. At construction it picks which delegate
 * command will build the HTTP requests, based on what the camera object reports. The HTTP path
 * first checks the global GpConfiguration switch and then hands the sender to that delegate. The
 * legacy path sends its own start request and never uses the delegate.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import android.text.TextUtils;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.internal.GpConfiguration;
import com.torterex.wsdk.view.PreviewWindow;

/*package*/ class PreviewEnabledCommand extends CameraCommandBase {
    private static final String INDO_LTP_START_URL = "/gp/gpExec?p1=gpTsFeeder&a1=%22%22&c1=restart&p2=gpStream&a2=%22%22&c2=restart";
    private final boolean mEnabled;
    private final ICameraCommand mGpControlSenderCommand;

    public PreviewEnabledCommand(GoProCamera goProCamera, boolean enable) {
        this.mEnabled = enable;
        // Order matters here: a camera that supports variable-length streaming gets that delegate
        // even if its model string also matches one of the two listed below.
        if (goProCamera.isVariableLengthLTPSupported()) {
            // Hawaii needs to use "proto_v2" argument to set vid/aud packet length
            mGpControlSenderCommand = new PreviewWithVariableLengthCommand(enable);
        } else if (TextUtils.equals(goProCamera.getModelString(), "HD4.01")
                || TextUtils.equals(goProCamera.getModelString(), "HD4.02")) {
            // With the 1.x HD4 builds, we have to use /gp/gpExec to launch LTP.
            if (goProCamera.getCameraVersionObj().getMajorVersion() <= 1) {
                mGpControlSenderCommand = new PreviewWithGpExecCommand(enable);
            } else {
                // Those two models at major version 2 or above fall back to the same delegate as
                // every other camera.
                mGpControlSenderCommand = new PreviewWithGpControlCommand(enable);
            }
        } else {
            mGpControlSenderCommand = new PreviewWithGpControlCommand(enable);
        }
    }

    @Override
    public CameraCommandResult execute(GpControlHttpCommandSender senderManager) {
        // When streaming is disabled in the global configuration, nothing is sent and a message
        // result is returned, whichever delegate was chosen.
        if( GpConfiguration.getInstance().isCameraVideoStreamingDisabled() ) {
            return new CameraCommandResult("GpConfiguration#isCameraVideoStreamingDisabled was true, so command wasn't sent");
        }
        return mGpControlSenderCommand.execute(senderManager);
    }

    @Override
    public CameraCommandResult execute(LegacyCameraCommandSender senderManager) {
        // Disabling on this sender sends nothing and still returns success; only enabling issues
        // the start request.
        if (mEnabled) {
            if( GpConfiguration.getInstance().isCameraVideoStreamingDisabled() ) {
                return new CameraCommandResult("GpConfiguration#isCameraVideoStreamingDisabled was true, so command wasn't sent");
            }
            // Hero3+: start LTP
            senderManager.sendToBoss(INDO_LTP_START_URL);
            Log.d(PreviewWindow.TAG, "Hero3+ send " + INDO_LTP_START_URL + ", result: true");
        }
        return new CameraCommandResult(true);
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_PREVIEW_ENABLED";
    }
}
