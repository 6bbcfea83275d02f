/*
 * Deletes one named file on the camera over the control HTTP path or the legacy path, both with a
 * 5000 timeout. The file path, stored once at construction, is the only parameter, and the result
 * has no payload.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.ParameterFlag;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

public class DeleteFileCommand extends CameraCommandBase {

    private static final String GPCONTROL = "/command/storage/delete";

    /**
     * The same wait is used for both transports.
     */
    private static final int DELETE_OP_TIMEOUT = 5000;
    private final String mFileName;

    /**
     * Used to delete a file on the GoPro camera using the API
     * 
     * @param url
     *            path of the file on the camera; a leading slash is removed
     */
    public DeleteFileCommand(String url) {
        // For example, "/100/a.jpg" becomes "100/a.jpg"; a path without a leading slash, or null,
        // is kept unchanged.
        this.mFileName = url != null && url.startsWith("/") ? url.substring(1) : url;
    }

    @Override
    public CameraCommandResult execute(GpControlHttpCommandSender sender) {
        return new CameraCommandResult<Void>(sender.sendCommand(GPCONTROL, this.mFileName, DELETE_OP_TIMEOUT));
    }

    @SuppressWarnings("deprecation")
    @Override
    public CameraCommandResult execute(LegacyCameraCommandSender sender) {
        // The legacy path passes the same name with the length-prefix flag set.
        return new CameraCommandResult<Void>(sender.sendCommand("camera/DF", this.mFileName,
                ParameterFlag.FLAG_PREPEND_LENGTH, DELETE_OP_TIMEOUT));
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_DELETE_FILE_ID";
    }
}
