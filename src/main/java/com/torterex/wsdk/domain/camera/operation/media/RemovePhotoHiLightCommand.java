/*
 * Clears a photo's hilight tag by sending a photo tag_moment request with the file name and
 * tag_enable=0.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

public class RemovePhotoHiLightCommand extends CameraCommandBase<Boolean>
{
    private final String mFileName;

    public RemovePhotoHiLightCommand(String fileName)
    {
        mFileName = fileName;
    }

    @Override
    public CameraCommandResult<Boolean> execute(GpControlHttpCommandSender sender)
    {
        // Unlike the playback variant, no time offset is sent, and the file name goes into the
        // query as given.
        return new CameraCommandResult<>(
                sender.sendCommand("/command/storage/tag_moment/playback/photo?p=" + mFileName + "&tag_enable=0"));
    }

    @Override
    public String getCommandKey()
    {
        return "GPCAMERA_HILIGHT_REMOVE_PHOTO_MOMENT";
    }
}
