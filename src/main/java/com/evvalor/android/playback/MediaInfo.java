/*
 * Reads rotation, size, MIME type and duration from a source once, through a MetadataRetriever
 * released right after, and serves them as fixed values. Width and height are swapped for display
 * when the rotation is a quarter turn.
 */
package com.evvalor.android.playback;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.evvalor.utilities.MetadataRetriever;

import lombok.SneakyThrows;

/**
 * Extract MediaInfo a single time to constant values from a Uri.
 */
public class MediaInfo {
    private boolean ignoreRotation;
    private final int rotation;
    private final int width;
    private final int height;
    private final String mimeType;
    private final long duration;

    /**
     * Lets checked exceptions from setDataSource escape undeclared; missing numeric keys default
     * to 0.
     */
    @SneakyThrows
    MediaInfo(Context context, Uri source) {
        MetadataRetriever metadata = new MetadataRetriever();
        try {
            metadata.setDataSource(context, source);
            rotation = metadata.extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, 0);
            width = metadata.extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 0);
            height = metadata.extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 0);
            mimeType = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            duration = metadata.extractLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 0L);
        } finally {
            metadata.release();
        }
    }

    public int getRotation() {
        return !ignoreRotation ? rotation : 0;
    }

    /**
     * Gets the width for the surface which accounts for rotation.
     */
    public int getDisplayWidth() {
        // Uses the stored rotation even when ignoreRotation is set. A 1920x1080 video with
        // rotation 90 gives 90 % 180 = 90, so the display width is 1080 and the height 1920.
        return rotation % 180 == 0 ? width : height;
    }

    /**
     * Gets the height for the surface which accounts for rotation.
     */
    public int getDisplayHeight() {
        return rotation % 180 == 0 ? height : width;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Only getRotation reads this flag.
     */
    void setIgnoreRotation(boolean ignoreRotation) {
        this.ignoreRotation = ignoreRotation;
    }
}
