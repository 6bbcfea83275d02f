package com.evvalor.android.playback;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

/**
 * Picks the Track for a source: ".eye" files are drawn frame by frame by a CyclopsTrack, every
 * other video is decoded by a MediaCodecTrack.
 */
public class TrackFactory {

    /**
     * The track starts at position (milliseconds) and draws into surface.
     */
    public static Track createTrack(Context context, Uri source, Surface surface, int position) {
        String path = source.getPath();
        if (path != null && path.endsWith(".eye")) {
            return new CyclopsTrack(path, surface, position);
        }
        return new MediaCodecTrack(context, source, surface, position);
    }

    /** Reads the source's size, rotation, type and duration once. */
    public static MediaInfo getMediaInfo(Context context, Uri source) {
        return new MediaInfo(context, source);
    }

    private TrackFactory() {
    }
}
