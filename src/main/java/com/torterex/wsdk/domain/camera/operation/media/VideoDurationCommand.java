/*
 * Asks the camera for a video's duration. Both execute variants send the same t=dur metadata
 * request through their sender. The shared response handler passes the body stream to a
 * DurationParserBase instance, which turns it into an Integer, and the result carries the
 * response's success flag with that value.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

import java.io.IOException;
import java.io.InputStream;

public class VideoDurationCommand extends CameraCommandBase {
    private final String mFilePathOnCamera;
    /**
     * One parser per command, reused by the handler on every execute call.
     */
    private final DurationParserBase mDurationParser = DurationParserBase.newInstance();
    private final IHttpResponseHandler<Integer> mResponseHandler = new IHttpResponseHandler<Integer>() {
        @Override
        public Integer handleResponse(InputStream instream) {
            return mDurationParser.parse(instream);
        }
    };

    public VideoDurationCommand(String filePathOnCamera) {
        mFilePathOnCamera = filePathOnCamera;
    }

    @Override
    public CameraCommandResult execute(GpControlHttpCommandSender sender) {
        HttpResponse<Integer> response;
        try {
            response = sender.send(getDurationUri(mFilePathOnCamera), 5000, 5000, mResponseHandler);
        } catch (IOException e) {
            // A network failure maps to the shared FAIL result instead of propagating the
            // exception.
            return CameraCommandResult.FAIL;
        }

        return new CameraCommandResult<>(response.isSuccess(), response.getBody());
    }

    @Override
    public CameraCommandResult execute(LegacyCameraCommandSender sender) {
        HttpResponse<Integer> response;
        try {
            response = sender.send(getDurationUri(mFilePathOnCamera), 5000, 5000, mResponseHandler);
        } catch (IOException e) {
            return CameraCommandResult.FAIL;
        }

        return new CameraCommandResult<>(response.isSuccess(), response.getBody());
    }

    /**
     * Unlike the URL commands, the path is used as given, with no leading slash added and no
     * decoding. The string still contains the %1$s host placeholder when it is passed to send.
     */
    private String getDurationUri(String filePath) {
        return "http://%1$s:8080/gp/gpMediaMetadata?p=" + filePath + "&t=dur";
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_MEDIA_METADATA";
    }
}
