/*
 * Asks the camera to delete every stored file over either the control HTTP path or the legacy
 * path, each with a 5000 timeout and no parameter. The sender's result is wrapped in a
 * CameraCommandResult with no payload type.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

public class DeleteAllFilesCommand extends CameraCommandBase {

    private static final String URL = "/command/storage/delete/all";
    /**
     * Passed to both transport calls so they wait the same amount.
     */
    private static final int DELETE_OP_TIMEOUT = 5000;

    public DeleteAllFilesCommand() {
    }

    @Override
    public CameraCommandResult execute(GpControlHttpCommandSender sender) {
        return new CameraCommandResult<Void>(sender.sendCommandWithTimeout(URL, DELETE_OP_TIMEOUT));
    }

    @SuppressWarnings("deprecation")
    @Override
    public CameraCommandResult execute(LegacyCameraCommandSender sender) {
        return new CameraCommandResult<Void>(sender.sendCommandWithTimeout("camera/DA", DELETE_OP_TIMEOUT));
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_DELETE_ALL_FILES_ID";
    }
}
