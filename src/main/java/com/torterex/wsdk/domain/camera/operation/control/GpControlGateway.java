/*
 * Gives callers one method per camera control action. Each method builds a fresh command object
 * and returns whatever mSenderManager.process returns for it. The gateway holds only the sender
 * and the mode mapper, both set once in the constructor. It passes the mapper to the two mode
 * commands so they share one translation of modes and groups into camera values.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;

public class GpControlGateway  {
    private final ICameraCommandSender mSenderManager;
    private final ICameraModeMapper mCameraModeMapper;

    public GpControlGateway(ICameraCommandSender senderManager,
                            ICameraModeMapper cameraModeMapper) {
        super();
        this.mSenderManager = senderManager;
        this.mCameraModeMapper = cameraModeMapper;
    }

    public CameraCommandResult<Void> setShutter(boolean on) {
        return mSenderManager.process(new SetShutterCommand(on));
    }

    public CameraCommandResult<Void> changeCameraMode(CameraModes mode) {
        return mSenderManager.process(new ChangeModeCommand(mCameraModeMapper, mode));
    }

    public CameraCommandResult<Void> changeCameraModeGroup(CameraModes.ModeGroup modeGroup) {
        return mSenderManager.process(new ChangeModeGroupCommand(mCameraModeMapper, modeGroup));
    }

    public CameraCommandResult<Void> sendPower(boolean on) {
        return mSenderManager.process(new CameraPowerCommand(on));
    }

    public CameraCommandResult<Void> hiLightMoment() {
        return mSenderManager.process(new HiLightMomentCommand());
    }

    /**
     * The camera object is used only while the preview command is built, to pick which start and
     * stop requests it will issue.
     */
    public CameraCommandResult<Void> setPreviewEnabled(GoProCamera goProCamera, boolean enabled) {
        return mSenderManager.process(new PreviewEnabledCommand(goProCamera, enabled));
    }

    /**
     * The percentages are clamped to 0..100 inside the command, so out-of-range values are not
     * rejected here.
     */
    public CameraCommandResult<Void> setExposureSelect(int mode, int xPercent, int yPercent) {
        return mSenderManager.process(new SetExposureSelectCommand(mode, xPercent, yPercent));
    }

    public CameraCommandResult<Void> resetExposureSelect() {
        return mSenderManager.process(new ResetExposureSelectCommand());
    }
}
