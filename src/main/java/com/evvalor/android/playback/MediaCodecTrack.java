/*
 * Decodes a media source onto a Surface with a MediaCodecRenderer, taking size and rotation from
 * metadata read once through TrackFactory. The decoder's timestamp stream feeds the position
 * subject: for example, 1,500,000 µs is published as 1500. The position field only records the
 * last frame passed to setPosition or seek, and getTimestamp returns that field. Getters return 0
 * when no renderer or metadata is present.
 */
package com.evvalor.android.playback;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.evvalor.android.androidmedia.MediaCodecRenderer;
import com.evvalor.utilities.DebugLogger;

import java.util.concurrent.TimeUnit;

/**
 * Handle MP4 video and extract metadata using decoders from
 * {@link com.evvalor.android.androidmedia.MediaCodecRenderer}
 */
public class MediaCodecTrack extends BaseTrack {

    private MediaCodecRenderer renderer;
    private MediaInfo info;
    private long position = 0;

    public MediaCodecTrack(Context context, Uri source, Surface surface, int startPosition) {
        try {
            info = TrackFactory.getMediaInfo(context, source);
            renderer = new MediaCodecRenderer(context, source, surface, startPosition);
            // Publish the decoder's timestamps (microseconds) as positions in milliseconds.
            renderer.getTimestampSubject()
                    .map(ts -> TimeUnit.MICROSECONDS.toMillis(ts))
                    .map(ms -> ms.intValue())
                    .subscribe(this::publishPosition);
        } catch (Exception e) {
            DebugLogger.logErrorWithThrowable(MediaCodecTrack.class, e, "Exception in MP4TrackRenderer constructor");
            // Something bad happened
            renderer = null;
            // The failure is logged and rethrown, so the constructor never returns a track without
            // a renderer.
            throw e;
        }
    }

    @Override
    public int getRotation() {
        return info != null ? info.getRotation() : 0;
    }

    @Override
    public int getWidth() {
        return info != null ? info.getDisplayWidth() : 0;
    }

    @Override
    public int getHeight() {
        return info != null ? info.getDisplayHeight() : 0;
    }

    @Override
    public int getDuration() {
        return renderer != null ? renderer.getDuration() : 0;
    }

    @Override
    public void setPosition(int frame) {
        // Stored even when no renderer exists, so getTimestamp still reflects the request.
        position = frame;
        if (renderer != null) {
            renderer.setPosition(frame);
        }
    }

    @Override
    public boolean seek(int frame) {
        position = frame;
        // Records the frame before delegating, so getTimestamp reports the requested frame even if
        // the seek returns false.
        return renderer != null && renderer.seek(frame);
    }

    @Override
    public void release() {
        if (renderer != null) {
            renderer.release();
        }
    }

    @Override
    public long getTimestamp() {
        return position;
    }

    @Override
    public int getFirstFrame() {
        return renderer == null ? 0 : renderer.getFirstFrame();
    }

    @Override
    public int getLastFrame() {
        return renderer == null ? 0 : renderer.getLastFrame();
    }
}
