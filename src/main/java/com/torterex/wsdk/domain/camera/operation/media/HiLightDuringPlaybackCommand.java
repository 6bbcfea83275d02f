/*
 * Tags a moment in a stored video by sending a gpControl command with the file path and an offset
 * in milliseconds. The result reports whether the send succeeded and echoes the offset back as its
 * data.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

/**
 * Sets a HiLight tag while a video is playing.
 */
public class HiLightDuringPlaybackCommand extends CameraCommandBase<Long> {
    private final long mMillisFromStart;
    private final String mFileName;

    public HiLightDuringPlaybackCommand(String fileName, long millisFromStart) {
        mFileName = fileName;
        mMillisFromStart = millisFromStart;
    }

    @Override
    public CameraCommandResult<Long> execute(GpControlHttpCommandSender sender) {
        // For "100GOPRO/GOPR0001.MP4" at 12500 ms this builds
        // "/command/storage/tag_moment/playback?p=100GOPRO/GOPR0001.MP4&tag=12500".
        final String url = MediaListConstants.GPCONTROL_HILIGHT_VIDEO_BASE + "?p=" + mFileName + "&tag=" +mMillisFromStart;
        return new CameraCommandResult<>(sender.sendCommand(url), mMillisFromStart);
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT";
    }

}
