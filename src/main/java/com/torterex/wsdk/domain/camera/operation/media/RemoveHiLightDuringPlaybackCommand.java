/*
 * Removes a hilight tag from a video during playback by sending a tag_moment request with the file
 * name, the offset in milliseconds and tag_enable=0.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

public class RemoveHiLightDuringPlaybackCommand extends CameraCommandBase<Boolean>
{
    private final String mFileName;
    private final long mMillisFromStart;

    public RemoveHiLightDuringPlaybackCommand(String fileName, long millisFromStart)
    {
        mFileName = fileName;
        mMillisFromStart = millisFromStart;
    }

    @Override
    public CameraCommandResult<Boolean> execute(GpControlHttpCommandSender sender)
    {
        // Both values go into the query as given, without encoding.
        return new CameraCommandResult<>(
                sender.sendCommand("/command/storage/tag_moment/playback?p=" + mFileName + "&tag=" + mMillisFromStart + "&tag_enable=0"));
    }

    @Override
    public String getCommandKey()
    {
        return "GPCAMERA_HILIGHT_REMOVE_VIDEO_PLAYBACK_MOMENT";
    }
}
