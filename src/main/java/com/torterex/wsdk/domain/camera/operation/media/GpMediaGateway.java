/*
 * Turns media requests into command objects and hands each one to the injected sender, which
 * returns a CameraCommandResult. The requests cover hilight tagging, media listings, video
 * metadata, URL lookups, deletions and session files. Most methods return that result unchanged,
 * while the URI and delete methods reduce it to its data or its success flag. fetchHilightTags
 * builds on getVideoMetaData to return the tag offsets in sorted order. The gateway holds no state
 * besides the sender, and each call creates a fresh command.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import android.net.Uri;

import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraMedia;
import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraSessionFile;
import com.torterex.wsdk.domain.camera.operation.media.model.ICameraMediaFactory;
import com.torterex.wsdk.domain.camera.operation.media.model.VideoMetaData;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GpMediaGateway {

    /**
     * Single dispatch point: every method sends its command through this object's process call.
     */
    private final ICameraCommandSender mSenderManager;

    public GpMediaGateway(ICameraCommandSender senderManager) {
        mSenderManager = senderManager;
    }

    // HILIGHTS --------------------------------

    public CameraCommandResult<Long> createHiLight(final String filePath, final long atMilliSecondFromStart) {
        // The returned data is the offset passed in, not a value read back from the camera.
        final HiLightDuringPlaybackCommand command = new HiLightDuringPlaybackCommand(filePath, atMilliSecondFromStart);
        return mSenderManager.process(command);
    }

    public CameraCommandResult<Boolean> removeHiLight(final String filePath, final long atMilliSecondFromStart) {
        final RemoveHiLightDuringPlaybackCommand command = new RemoveHiLightDuringPlaybackCommand(filePath, atMilliSecondFromStart);
        return mSenderManager.process(command);
    }

    public CameraCommandResult<Boolean> createPhotoHiLight(final String filePath) {
        final HiLightPhotoCommand command = new HiLightPhotoCommand(filePath);
        return mSenderManager.process(command);
    }

    public CameraCommandResult<Boolean> removePhotoHiLight(final String filePath) {
        final RemovePhotoHiLightCommand command = new RemovePhotoHiLightCommand(filePath);
        return mSenderManager.process(command);
    }

    // META DATA ---------------------------------

    public CameraCommandResult<MediaResponse<GpCameraMedia>> getMediaList() {
        // Uses the command's default factory. The generic overload below lets callers supply their
        // own ICameraMediaFactory to build a different media type T from the same listing.
        return mSenderManager.process(GetCameraMediaCommand.newInstance());
    }

    public <T> CameraCommandResult<MediaResponse<T>> getMediaList(ICameraMediaFactory<T> mediaFactory) {
        return mSenderManager.process(new GetCameraMediaCommand<>(mediaFactory));
    }

    public CameraCommandResult<VideoMetaData> getVideoMetaData(String filePath) {
        return mSenderManager.process(new GetVideoInfoCommand(filePath));
    }

    public CameraCommandResult<Integer> getVideoDuration(String filePath) {
        return mSenderManager.process(new VideoDurationCommand(filePath));
    }

    public List<Integer> fetchHilightTags(final String filePath) {
        final CameraCommandResult<VideoMetaData> result = getVideoMetaData(filePath);
        // Null signals a failed request, which is distinct from the empty list returned when the
        // video has no tags.
        if (!result.isSuccess()) {
            return null;
        }
        final VideoMetaData md = result.getData();
        if (md.tags == null) {
            return new ArrayList<>();
        }
        // Copies the tags into a list sized to the array, so they can be sorted without touching
        // the metadata object.
        final List<Integer> hilights = new ArrayList<>(md.tags.length);
        for (int i=0; i < md.tags.length; i++) {
            hilights.add(md.tags[i]);
        }
        // Sorts in ascending order, so tags {3000, 1000, 2000} come back as [1000, 2000, 3000].
        // equals is used because lhs and rhs are boxed Integers, where == would compare
        // references.
        Collections.sort(hilights, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                if (lhs > rhs) {
                    return 1;
                } else if (lhs.equals(rhs)) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        return hilights;
    }

    // URI -------------------------------

    public Uri getThumbnailUri(String filePathOnCamera) {
        // getData is returned without checking isSuccess, so a failed lookup yields whatever data
        // the command stored rather than an error.
        return mSenderManager.process(new ThumbnailUrlCommand(filePathOnCamera)).getData();
    }


    public Uri getScreennailUri(String filePathOnCamera, boolean isHilight) {
        return mSenderManager.process(new ScreennailUrlCommand(filePathOnCamera, isHilight)).getData();
    }


    public Uri getPhotoDownloadUri(String filePathOnCamera, boolean isLargeImage) {
        return mSenderManager.process(new PhotoDownloadUrlCommand(filePathOnCamera, isLargeImage)).getData();
    }

    public Uri getVideoDownloadUri(String filePathOnCamera, boolean isLowResolution) {
        return mSenderManager.process(new VideoDownloadUrlCommand(filePathOnCamera, isLowResolution)).getData();
    }

    // OPERATIONS -------------------------------

    public boolean deleteFile(String filepath) {
        // Only the success flag is kept, and any message in the result is discarded.
        return mSenderManager.process(new DeleteFileCommand(filepath)).isSuccess();
    }

    public boolean deleteLastFileOnSD() {
        return mSenderManager.process(new DeleteLastFileCommand()).isSuccess();
    }

    public boolean deleteAllFilesOnSD() {
        return mSenderManager.process(new DeleteAllFilesCommand()).isSuccess();
    }

    // SESSION MEDIA

    public CameraCommandResult<MediaResponse<GpCameraSessionFile>> getSessionFiles() {
        // Session files come back in the same MediaResponse wrapper as the media listing, typed to
        // GpCameraSessionFile.
        return mSenderManager.process(GetSessionFilesCommand.newInstance());
    }

}
