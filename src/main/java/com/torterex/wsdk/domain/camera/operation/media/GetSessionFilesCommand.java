/*
 * Requests the camera's media list with the "f=ses" query and parses it with the same
 * MediaListParser as the plain media list, handing each entry to a factory. The default factory
 * from newInstance turns each GpCameraMedia into a GpCameraSessionFile. That session file holds
 * the path, a file name derived from it, the high-resolution size and the modified date.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.text.TextUtils;

import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraMedia;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraSessionFile;
import com.torterex.wsdk.domain.camera.operation.media.model.ICameraMediaFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Session data model takes a @GpCameraMedia object and converts it into a @GpCameraSessionFile object
 */
public class GetSessionFilesCommand<T> extends CameraCommandBase<MediaResponse<T>> {

    private static final String GP_SESSION_LIST = "http://%1$s:8080/gp/gpMediaList?f=ses";

    private final ICameraMediaFactory<T> mSessionFileFactory;
    private final MediaListParser<T> mSessionFileListParser;
    private final IHttpResponseHandler<MediaResponse<T>> mResponseHandler = new IHttpResponseHandler<MediaResponse<T>>() {
        @Override
        public MediaResponse<T> handleResponse(InputStream is) {
            // Passes the factory into the parser on each call.
            return mSessionFileListParser.parse(is, mSessionFileFactory);
        }
    };

    /**
     *
     * @param sessionFileFactory A Session Factory needs to be passed in that converts the {@code GpCameraMedia}
     *      object into a {@code GPCameraSessionFile} object which is used to configure the latest session list
     */
    public GetSessionFilesCommand(ICameraMediaFactory<T> sessionFileFactory) {
        mSessionFileFactory = sessionFileFactory;
        mSessionFileListParser = new MediaListParser<T>();
    }

    public static GetSessionFilesCommand<GpCameraSessionFile> newInstance() {
        return new GetSessionFilesCommand<GpCameraSessionFile>(new SessionFileFactory());
    }

    @Override
    public CameraCommandResult<MediaResponse<T>> execute(GpControlHttpCommandSender sender) {
        HttpResponse<MediaResponse<T>> httpResponse = null;
        try {
            // Uses the same 15000 and 45000 timeout values as the other media list commands.
            httpResponse = sender.send(GP_SESSION_LIST, 15000, 45000, mResponseHandler);
        } catch (IOException e) {
            // An IOException maps to HttpResponse.FAIL so the status test still runs.
            httpResponse = HttpResponse.FAIL;
        }
        // Success needs a 2xx status, for example 200 / 100 is 2; the body is returned either way.
        return new CameraCommandResult<MediaResponse<T>>(httpResponse.getResponseCode() / 100 == 2, httpResponse.getBody());
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_SESSION_LIST";
    }

    /**
     * Session File Factory - takes a {@code GpCameraMedia} item and converts it into a {@code GpCameraSessionFile} object
     */
    static class SessionFileFactory implements ICameraMediaFactory<GpCameraSessionFile> {
        @Override
        public GpCameraSessionFile createCameraMedia(GpCameraMedia media) {
            // A null entry yields null rather than an empty session file.
            if (media == null) {
                return null;
            } else {
                GpCameraSessionFile sessionFile = new GpCameraSessionFile();
                sessionFile.setFilePathOnCamera(media.getFilePathOnCamera());
                // The name is derived from the same path, so the path "a/b.mp4" gives the name
                // "b.mp4".
                sessionFile.setFileName(parseForFileName(media.getFilePathOnCamera()));
                sessionFile.setFileSize(media.getHighResFileSize());
                sessionFile.setModifiedDate(media.getModifiedDate());
                return sessionFile;
            }
        }

        private String parseForFileName(String filePath) {
            // A null or empty path gives a null name.
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }
            int idx = filePath.lastIndexOf('/');
            // The pre-increment moves idx past the slash, and the bounds test keeps a non-empty
            // tail. For "a/b.mp4" the slash is at 1, so idx becomes 2 and "b.mp4" is returned.
            if (idx > 0 && ++idx < filePath.length()) {
                return filePath.substring(idx);
            } else {
                // Falls back to the whole path when there is no slash (-1), when the only slash is
                // at 0 as in "/x", or when the path ends in a slash as in "a/".
                return filePath;
            }
        }
    }
}
