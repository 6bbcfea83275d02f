/*
 * Draws one Track through a TextureRenderer whose SurfaceTexture receives the track's frames.
 * onFrameAvailable flags a new frame and asks the view to render. updateFrame, run from the
 * renderer's draw on the GL thread, then latches that frame and draws it. Alongside this it keeps
 * the position mirrored into the track, the time offset the RenderThread adds to the clock, an
 * optional range and markers. It also keeps a scale and translation that are pushed into the
 * TextureRenderer's transform and saved to a Bundle. Its synchronized methods share one lock
 * between the GL thread, the RenderThread and other callers.
 */
package com.evvalor.android.playback;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;

import com.evvalor.android.androidmedia.TextureRenderer;
import com.evvalor.widget.AspectRatioSizer;

import java.util.ArrayList;
import java.util.List;

/**
 * TrackRenderer draws a single track and keeps its position, range, markers and transform.
 */
public class TrackRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private int position = 0;
    /**
     * Position at the moment play() started, used by RenderThread as the base added to clock time.
     */
    private int timeOffset = 0;
    /**
     * Null bounds fall back to 0 and to the track's duration in the getters.
     */
    private Integer rangeStart;
    private Integer rangeEnd;
    private float scale = 1.0f;
    private float translationX = 0.0f;
    private float translationY = 0.0f;
    private boolean frameAvailable;
    private boolean enabled = true;

    /** List of markers which takes Precedence over the renderers position */
    private ArrayList<Integer> markers;
    private final GLSurfaceView view;
    private final TextureRenderer mediaRenderer;
    private final Track track;

    public TrackRenderer(GLSurfaceView view, TextureRenderer mediaRenderer, Track track) {
        this.markers = new ArrayList<Integer>();
        this.view = view;
        this.mediaRenderer = mediaRenderer;
        this.track = track;
        // Without this registration no new frame would set frameAvailable, and updateFrame would
        // keep drawing the old texture.
        mediaRenderer.getSurfaceTexture().setOnFrameAvailableListener(this);
    }

    public Track getTrack() {
        return track;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the live list without locking; RenderThread iterates it directly.
     */
    public List<Integer> getMarkers() {
        return markers;
    }

    synchronized Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putFloat("scale", scale);
        bundle.putFloat("translationX", translationX);
        bundle.putFloat("translationY", translationY);
        bundle.putIntegerArrayList("markers", this.markers);
        return bundle;
    }

    synchronized void restoreState(Bundle bundle) {
        // Only the field is set here, not the track; PlaybackRenderer.restoreState then passes
        // getPosition to updateTrack, which moves the track.
        position = bundle.getInt("position", 0);
        setScale(bundle.getFloat("scale", 1.0f));
        setTranslation(bundle.getFloat("translationX", 0.0f),
                bundle.getFloat("translationY", 0.0f));

        if (bundle.containsKey("markers")) {
            // Appended to the existing markers, so restoring the same bundle twice duplicates
            // them.
            markers.addAll(bundle.getIntegerArrayList("markers"));
        }
    }

    synchronized void setPosition(int position) {
        this.position = position;
        this.track.setPosition(position);
    }

    synchronized void seekTo(int position) {
        this.position = position;
        this.track.seek(position);
        // Flagged so the next updateFrame latches a frame even when no onFrameAvailable has
        // arrived.
        this.frameAvailable = true;
    }

    synchronized int getPosition() {
        return position;
    }

    synchronized int getTimeOffset() {
        return timeOffset;
    }

    synchronized void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    synchronized void setRange(Integer offsetStart, Integer offsetEnd) {
        this.rangeStart = offsetStart;
        this.rangeEnd = offsetEnd;
    }

    public synchronized int getRangeStart() {
        return rangeStart != null ? rangeStart : 0;
    }

    public synchronized int getRangeEnd() {
        // With no end set and a duration of 10000, this gives 10000.
        return rangeEnd != null ? rangeEnd : this.track != null ? this.track.getDuration() : 0;
    }

    synchronized void release() {
        if (mediaRenderer != null) {
            mediaRenderer.release();
        }
        if (track != null) {
            track.release();
        }
    }

    synchronized void setScale(float scale) {
        this.scale = scale;
        mediaRenderer.getTransform().setScale(scale);
    }

    synchronized void setTranslation(float x, float y) {
        this.translationX = x;
        this.translationY = y;
        mediaRenderer.getTransform().setTranslation(x, y);
    }

    synchronized void applyViewport(Rect viewport) {
        mediaRenderer.getTransform().setViewport(viewport.left, viewport.top, viewport.width(), viewport.height());
        boolean rotated = this.track.getRotation() % 180 != 0;
        fitToView(this.track.getWidth(), this.track.getHeight(), viewport.width(), viewport.height(), rotated);
    }

    synchronized void fitToView(double vw, double vh, int w, int h, boolean isRotated) {
        double videoAspectRatio = vw / vh;

        float dstx = 1.0f;
        float dsty = 1.0f;
        float srcx = -1.0f;
        float srcy = -1.0f;

        // Determine Which Portion Takes the "Whole Screen."
        // Since our frustum is -1.0f to +1.0f , these coordinates are in relation to the
        // viewport in which they are applied.
        AspectRatioSizer sizer = new AspectRatioSizer(videoAspectRatio);
        sizer.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        int resizedWidth = sizer.getMeasuredWidth();
        int resizedHeight = sizer.getMeasuredHeight();

        // If the sizer fits a 1920x1080 video into a 1000x1000 viewport as 1000x562, the width
        // matches. dsty is then 0.562, so the y bounds run from -0.562 to 0.562 while x spans -1
        // to 1.
        if (resizedWidth == w) {
            dsty = (float) resizedHeight / (float) h;
            srcy = -dsty;
        } else {
            dstx = (float) resizedWidth / (float) w;
            srcx = -dstx;
        }

        // Swap the axes for rotated video.
        if (isRotated) {
            mediaRenderer.getTransform().setBounds(srcy, srcx, dsty, dstx);
        } else {
            mediaRenderer.getTransform().setBounds(srcx, srcy, dstx, dsty);
        }
    }

    synchronized void updateFrame() {
        if (enabled) {
            // Latch a new frame into the texture only when one is available.
            if (frameAvailable) {
                mediaRenderer.getSurfaceTexture().updateTexImage();
                frameAvailable = false;
            }

            // Draws even without a new frame, redrawing the last latched texture; a disabled track
            // is not drawn at all.
            mediaRenderer.draw();
        }
    }

    public synchronized void setFrameAvailable(boolean frameAvailable) {
        this.frameAvailable = frameAvailable;
    }

    public synchronized TextureRenderer getMediaRenderer() {
        return mediaRenderer;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Set under the lock before asking the view to render, so the draw that follows sees the
        // flag; with no view, only the flag is set.
        setFrameAvailable(true);
        if (this.view != null) {
            this.view.requestRender();
        }
    }
}
