package com.evvalor.android.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.view.Surface;

import com.evvalor.utilities.MetadataRetriever;

import java.io.IOException;

/**
 * Draws single frames of a video file, chosen by time, into a Surface. The file is read through
 * the platform's media retriever, so any container and codec it can read will do.
 */
public class CyclopsRenderer {
    private final MetadataRetriever retriever = new MetadataRetriever();
    private final int width;
    private final int height;
    private final long duration;
    /** Time in milliseconds of the frame last drawn. */
    private long timestamp;

    public CyclopsRenderer(String filePath) throws VideoFailedException {
        try {
            retriever.setDataSource(filePath);
        } catch (RuntimeException e) {
            release();
            throw new VideoFailedException("Can't open " + filePath, e);
        }
        width = retriever.extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 0);
        height = retriever.extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 0);
        duration = retriever.extractLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 0L);
        if (width <= 0 || height <= 0) {
            release();
            throw new VideoFailedException("No video in " + filePath);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Milliseconds. */
    public long getDuration() {
        return duration;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Draws the frame nearest to the given millisecond, scaled to fill the surface. False when no
     * frame could be read or the surface can't be drawn on.
     */
    public boolean renderFrame(Surface surface, int millis) {
        Bitmap frame = retriever.getFrameAtTime(millis * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
        if (frame == null || !surface.isValid()) {
            return false;
        }
        try {
            Canvas canvas = surface.lockCanvas(null);
            try {
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            } finally {
                surface.unlockCanvasAndPost(canvas);
            }
            timestamp = millis;
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            frame.recycle();
        }
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException e) {
            // Nothing is left to free
        }
    }
}
