/*
 * Builds the URI of a media item's metadata endpoint with only a p= path parameter. No request is
 * sent; both execute variants just put the sender's IP address in place of the %1$s host
 * placeholder.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.net.Uri;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.HttpSenderBase;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

import java.util.Locale;

public class ThumbnailUrlCommand extends CameraCommandBase<Uri> {
    private final String mFormatUrl;

    public ThumbnailUrlCommand(String fileNameOnCamera) {
        // Paths without a leading slash get one, so "DCIM/a.JPG" and "/DCIM/a.JPG" produce the
        // same URL.
        fileNameOnCamera = fileNameOnCamera.startsWith("/") ? fileNameOnCamera : "/" + fileNameOnCamera;
        // Uri.decode turns percent escapes back into characters, so "%20" becomes a space before
        // the path is placed in the query.
        String decodedPath = Uri.decode(fileNameOnCamera);
        String requestUrl = String.format("?p=%1$s", decodedPath);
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
        return new CameraCommandResult<>(true, Uri.parse(String.format(Locale.US, mFormatUrl, sender.getIpAddress())));
    }

    @Override
    public String getCommandKey() {
        return "LOCAL_WIFI";
    }
}
