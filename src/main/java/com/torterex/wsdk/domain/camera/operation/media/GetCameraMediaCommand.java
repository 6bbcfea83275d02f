/*
 * Fetches the camera's media list over HTTP and turns the response stream into a MediaResponse
 * through MediaListParser, passing each entry through the supplied factory. Both transports run
 * the same request and status check. newInstance uses a factory that returns each GpCameraMedia
 * unchanged.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraMedia;
import com.torterex.wsdk.domain.camera.operation.media.model.ICameraMediaFactory;

import java.io.IOException;
import java.io.InputStream;

public class GetCameraMediaCommand<T> extends CameraCommandBase<MediaResponse<T>> {

    /**
     * The %1$s slot is passed unfilled to the sender; this class never formats it.
     */
    private static final String GP_MEDIALIST = "http://%1$s:8080/gp/gpMediaList";

    private final ICameraMediaFactory<T> mMediaFactory;
    private final MediaListParser<T> mMediaListParser;
    /**
     * Reads mMediaListParser and mMediaFactory when called, so both must be set before a request
     * is sent, which the constructor ensures.
     */
    private final IHttpResponseHandler<MediaResponse<T>> mResponseHandler = new IHttpResponseHandler<MediaResponse<T>>() {
        @Override
        public MediaResponse<T> handleResponse(InputStream is) {
            return mMediaListParser.parse(is, mMediaFactory);
        }
    };

    public GetCameraMediaCommand(ICameraMediaFactory<T> factory) {
        mMediaFactory = factory;
        mMediaListParser = new MediaListParser<T>();
    }

    public static GetCameraMediaCommand<GpCameraMedia> newInstance() {
        return new GetCameraMediaCommand<GpCameraMedia>(new IdentityFactory());
    }

    @Override
    public CameraCommandResult<MediaResponse<T>> execute(GpControlHttpCommandSender sender) {
        HttpResponse<MediaResponse<T>> httpResponse = null;
        try {
            // Passes 15000 and 45000 as the two timeout values, the same for both transports.
            httpResponse = sender.send(GP_MEDIALIST, 15000, 45000, mResponseHandler);
        } catch (IOException e) {
            // An IOException is replaced by HttpResponse.FAIL so the status check below still runs
            // on a non-null response.
            httpResponse = HttpResponse.FAIL;
        }
        // Success means a 2xx code: 200 / 100 is 2 and passes, while 404 / 100 is 4 and fails; the
        // body is returned either way.
        return new CameraCommandResult<MediaResponse<T>>(httpResponse.getResponseCode() / 100 == 2,
                httpResponse.getBody());
    }

    @SuppressWarnings("deprecation")
    @Override
    public CameraCommandResult<MediaResponse<T>> execute(LegacyCameraCommandSender sender) {
        HttpResponse<MediaResponse<T>> httpResponse = null;
        try {
            httpResponse = sender.send(GP_MEDIALIST, 15000, 45000, mResponseHandler);
        } catch (IOException e) {
            httpResponse = HttpResponse.FAIL;
        }
        return new CameraCommandResult<MediaResponse<T>>(httpResponse.getResponseCode() / 100 == 2,
                httpResponse.getBody());
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_MEDIA_LIST";
    }

    static class IdentityFactory implements ICameraMediaFactory<GpCameraMedia> {
        @Override
        public GpCameraMedia createCameraMedia(GpCameraMedia media) {
            return media;
        }

    }
}
