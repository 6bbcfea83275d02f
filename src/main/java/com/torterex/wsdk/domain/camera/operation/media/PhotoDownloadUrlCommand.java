/*
 * Produces the download URL for a photo on the camera. Unless the path is marked native, it
 * forwards to a ScreennailUrlCommand through the sender. Otherwise it formats a DCIM URL locally
 * and returns it as a successful result without sending a request.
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

public class PhotoDownloadUrlCommand extends CameraCommandBase<Uri>
{

    private final ICameraCommand<Uri> mScreennailUriCommand;
    private final String mFilePathOnCamera;

    public PhotoDownloadUrlCommand(String filePathOnCamera, boolean isNativeUri)
    {
        // The screennail command gets the path as passed in, before the leading slash below is
        // added.
        mScreennailUriCommand = (isNativeUri) ? null : new ScreennailUrlCommand(filePathOnCamera, false);
        // Ensures a slash separates the DCIM root and the path, e.g. 100ABCDE/X.JPG becomes
        // /100ABCDE/X.JPG.
        mFilePathOnCamera = (filePathOnCamera.startsWith("/")) ? filePathOnCamera : "/" + filePathOnCamera;
    }

    @Override
    public CameraCommandResult<Uri> execute(GpControlHttpCommandSender sender)
    {
        return create(sender, "http://%1$s:8080/videos/DCIM");
    }

    @Override
    public CameraCommandResult<Uri> execute(LegacyCameraCommandSender sender)
    {
        return create(sender, sender.getDCIMRootFormatString());
    }

    private CameraCommandResult<Uri> create(HttpSenderBase sender, String DCIMRootFormatString)
    {
        if (mScreennailUriCommand != null)
        {
            return sender.process(mScreennailUriCommand);
        }
        else
        {
            // The path is appended to the format string before formatting, and %1$s in the root is
            // filled with the sender's IP address.
            String uri = String.format(Locale.US, DCIMRootFormatString + mFilePathOnCamera, sender.getIpAddress());
            return new CameraCommandResult<>(true, Uri.parse(uri));
        }
    }

    @Override
    public String getCommandKey()
    {
        return "LOCAL_WIFI";
    }
}
