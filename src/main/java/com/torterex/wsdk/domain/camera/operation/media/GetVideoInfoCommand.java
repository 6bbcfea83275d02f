/*
 * Asks the camera for a video's metadata over HTTP and turns the JSON body into a VideoMetaData.
 * Both execute overloads build the same metadata query for the stored path and share one Gson
 * response handler. They differ only in the query type value: "videoinfo" for the gpControl sender
 * and "dur" for the legacy sender. An IOException becomes an unsuccessful result carrying the
 * exception message instead of propagating.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.google.gson.Gson;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.model.VideoMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Fetches meta data for a video
 */
public class GetVideoInfoCommand extends CameraCommandBase<VideoMetaData> {

    private static final String TAG = GetVideoInfoCommand.class.getSimpleName();

    /**
     * Shared by both execute overloads. Gson maps JSON keys onto VideoMetaData fields by name,
     * ignores unknown keys and leaves absent ones at their defaults.
     */
    private final IHttpResponseHandler<VideoMetaData> mResponseHandler = new IHttpResponseHandler<VideoMetaData>() {
        @Override
        public VideoMetaData handleResponse(InputStream inStream) {
            Gson gson = new Gson();
            return gson.fromJson(new InputStreamReader(inStream), VideoMetaData.class);
        }
    };

    /**
     * Inserted into the p query parameter exactly as given.
     */
    private final String mFilePathOnCamera;

    public GetVideoInfoCommand(String filePathOnCamera) {
        mFilePathOnCamera = filePathOnCamera;
    }

    @Override
    public CameraCommandResult<VideoMetaData> execute(GpControlHttpCommandSender sender) {
        HttpResponse<VideoMetaData> response;
        try {
            response = sender.send(getVideoInfoUri(mFilePathOnCamera, "videoinfo"), 5000, 5000, mResponseHandler);
        } catch (IOException e) {
            Log.e(TAG, "execute:error", e);
            // Data is null on this path, so callers must check isSuccess before reading it.
            return new CameraCommandResult<>(false, null, e.getMessage());
        }
        // any 2xx status counts as success
        return new CameraCommandResult<>(response.getResponseCode() / 100 == 2, response.getBody());
    }

    @Override
    public CameraCommandResult<VideoMetaData> execute(LegacyCameraCommandSender sender) {
        HttpResponse<VideoMetaData> response;
        try {
            response = sender.send(getVideoInfoUri(mFilePathOnCamera, "dur"), 5000, 5000, mResponseHandler);
        } catch (IOException e) {
            Log.e(TAG, "execute:error", e);
            return new CameraCommandResult<>(false, null, e.getMessage());
        }
        // The body is attached even when the call is unsuccessful. A 404 gives 404/100 = 4, so
        // success is false, yet whatever the handler produced is still returned.
        return new CameraCommandResult<>(response.getResponseCode() / 100 == 2, response.getBody());
    }

    /**
     * For "100GOPRO/GOPR0001.MP4" and "dur" this yields MEDIA_METADATA +
     * "?p=100GOPRO/GOPR0001.MP4&t=dur". The template is appended unformatted, host placeholder
     * included.
     */
    private String getVideoInfoUri(final String filePath, final String queryType) {
        final String queryTypePart = "&t="+ queryType;
        return MediaListConstants.MEDIA_METADATA + "?p=" + filePath + queryTypePart;
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_MEDIA_METADATA";
    }
}
