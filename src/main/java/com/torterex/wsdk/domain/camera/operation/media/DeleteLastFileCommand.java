/*
 * Asks the camera to delete only its most recent file, with a 5000 timeout on either the control
 * HTTP path or the legacy path and no parameter beyond the path. The sender's result is wrapped
 * with no payload type.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

public class DeleteLastFileCommand extends CameraCommandBase {

    private static final String URL = "/command/storage/delete/last";
    private static final int DELETE_OP_TIMEOUT = 5000;

    public DeleteLastFileCommand() {
    }

    @Override
    public CameraCommandResult execute(GpControlHttpCommandSender sender) {
        return new CameraCommandResult<Void>(sender.sendCommandWithTimeout(URL, DELETE_OP_TIMEOUT));
    }

    @SuppressWarnings("deprecation")
    @Override
    public CameraCommandResult execute(LegacyCameraCommandSender sender) {
        // The legacy path differs from the control path only in its shorter command path.
        return new CameraCommandResult<Void>(sender.sendCommandWithTimeout("camera/DL", DELETE_OP_TIMEOUT));
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_DELETE_LAST_FILE_ID";
    }
}
