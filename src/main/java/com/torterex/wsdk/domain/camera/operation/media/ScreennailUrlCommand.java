/*
 * Yields the URI of a camera screennail. The constructor builds a gpMediaMetadata URL ending in
 * t=scr, leaving the host as a %1$s placeholder, and either execute variant fills that placeholder
 * with the sender's IP address. If a fetch from the camera was requested, a ThumbnailUrlCommand is
 * processed instead.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.net.Uri;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.HttpSenderBase;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;

import java.util.Locale;

public class ScreennailUrlCommand extends CameraCommandBase<Uri> {
    private final String mFormatUrl;
    private final ICameraCommand<Uri> mThumbnailUriCommand;

    public ScreennailUrlCommand(String fileNameOnCamera, boolean fetchFromCamera) {
        // Created only when fetchFromCamera is true; otherwise null, and create checks that null
        // to pick its branch.
        mThumbnailUriCommand = fetchFromCamera ? new ThumbnailUrlCommand(fileNameOnCamera) : null;

        fileNameOnCamera = fileNameOnCamera.startsWith("/") ? fileNameOnCamera : "/" + fileNameOnCamera;
        String decodedPath = Uri.decode(fileNameOnCamera);
        String requestUrl = String.format("?p=%1$s&t=scr", decodedPath);
        mFormatUrl = "http://%1$s:8080/gp/gpMediaMetadata" + requestUrl;
    }

    @Override
    public CameraCommandResult<Uri> execute(GpControlHttpCommandSender sender) {
        return create(sender);
    }

    @Override
    public CameraCommandResult<Uri> execute(LegacyCameraCommandSender sender) {
        return create(sender);
    }

    private CameraCommandResult<Uri> create(HttpSenderBase sender) {
        if (mThumbnailUriCommand != null) {
            // Delegate to the thumbnail URL command when one was requested.
            return sender.process(mThumbnailUriCommand);
        } else {
            // The result always reports success here, because no request is made on this branch.
            return new CameraCommandResult<>(true, Uri.parse(String.format(Locale.US, mFormatUrl, sender.getIpAddress())));
        }
    }

    @Override
    public String getCommandKey() {
        return "LOCAL_WIFI";
    }
}
