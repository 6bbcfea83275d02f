/*
 * Shared base for commands that turn a camera storage path into a URI. The constructor appends the
 * slash-prefixed path to a URL format, and both execute variants route to create. Create lets the
 * subclass supply a result through doCreate and otherwise formats the stored URL with the sender's
 * IP address.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.net.Uri;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.HttpSenderBase;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

import java.util.Locale;

abstract class UriCommandBase extends CameraCommandBase<Uri> {
    protected final String mFormatUrl;

    protected UriCommandBase(String urlFormat, String storagePath) {
        storagePath = storagePath.startsWith("/") ? storagePath : "/" + storagePath;
        mFormatUrl = urlFormat + storagePath;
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
        CameraCommandResult<Uri> extendedResult = doCreate(sender);
        if (extendedResult != null) {
            return extendedResult;
        } else {
            return new CameraCommandResult<>(true, Uri.parse(String.format(Locale.US, mFormatUrl, sender.getIpAddress())));
        }
    }

    /**
     * Return null to get the default formatted URI; any non-null result is returned as it is.
     */
    protected abstract CameraCommandResult<Uri> doCreate(HttpSenderBase sender);
}
