/*
 * Builds the download URI of a video file on the camera, optionally pointing at its low-res copy,
 * without sending a request. The GpControl sender uses a fixed /videos/DCIM root, the legacy
 * sender supplies its own root format, and both are formatted with the sender's IP address.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.net.Uri;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.HttpSenderBase;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

import java.util.Locale;

public class VideoDownloadUrlCommand extends CameraCommandBase<Uri> {
    private final String mFilePathOnCamera;

    /**
     * Assumes the path has at least four characters and ends in a dot plus three letters, so
     * "GOPR0001.MP4" becomes "GOPR0001.lrv"; a shorter path makes substring throw.
     */
    public VideoDownloadUrlCommand(String filePathOnCamera, boolean isHighRes) {
        // Low-res requests swap the four-character extension for ".lrv"
        filePathOnCamera =
                isHighRes ? filePathOnCamera : filePathOnCamera.substring(0, filePathOnCamera.length() - 4)
                        + ".lrv";
        mFilePathOnCamera = filePathOnCamera.startsWith("/") ? filePathOnCamera : "/" + filePathOnCamera;
    }

    @Override
    public CameraCommandResult<Uri> execute(GpControlHttpCommandSender sender) {
        return create(sender, "http://%1$s:8080/videos/DCIM");
    }

    @Override
    public CameraCommandResult<Uri> execute(LegacyCameraCommandSender sender) {
        return create(sender, sender.getDCIMRootFormatString());
    }

    private CameraCommandResult<Uri> create(HttpSenderBase sender, String rootFormat) {
        return new CameraCommandResult<>(true, Uri.parse(String.format(Locale.US, rootFormat + mFilePathOnCamera,
                sender.getIpAddress())));
    }

    @Override
    public String getCommandKey() {
        return "LOCAL_WIFI";
    }
}
