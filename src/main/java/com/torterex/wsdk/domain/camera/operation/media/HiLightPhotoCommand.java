/*
 * Marks a stored photo as a HiLight by sending one gpControl command with the file path and
 * tag_enable=1. The result carries only whether the send succeeded.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

/**
 * Sets a Photo HiLight.
 */

public class HiLightPhotoCommand extends CameraCommandBase<Boolean> {

    private final String mFileName;

    public HiLightPhotoCommand(String fileName) {
        mFileName = fileName;
    }

    @Override
    public CameraCommandResult<Boolean> execute(GpControlHttpCommandSender sender) {
        final String url = MediaListConstants.GPCONTROL_HILIGHT_PHOTO_BASE + "?p=" + mFileName + "&tag_enable=1";
        // Only the send outcome is passed in, and no data value is supplied.
        return new CameraCommandResult<>(sender.sendCommand(url));
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_HILIGHT_ADD_PHOTO_MOMENT";
    }
}
