/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Renders video to the Surface it is sent (message MSG_SET_SURFACE). Buffers are rendered when
 * their time is due, dropped when more than 30 ms late and skipped when asked.
 */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    /** Tells of video events. */
    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    public static final int MSG_SET_SURFACE = 1;

    private final EventListener eventListener;
    private final int videoScalingMode;
    private final long allowedJoiningTimeUs;
    private final int maxDroppedFrameCountToNotify;
    private Surface surface;
    private boolean reportedDrawnToSurface;
    private int droppedFrameCount;
    private long droppedFrameAccumulationStartTimeMs;
    private int renderedFrameCount;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
                                        int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler,
                                        EventListener eventListener, int maxDroppedFrameCountToNotify) {
        super(source, mediaCodecSelector, eventHandler, eventListener);
        // videoScalingMode and allowedJoiningTimeMs are stored but never read. ExoPlayer applies
        // the scaling mode to its codec and uses the joining time to stay ready while joining.
        this.videoScalingMode = videoScalingMode;
        this.allowedJoiningTimeUs = allowedJoiningTimeMs * 1000;
        this.eventListener = eventListener;
        this.maxDroppedFrameCountToNotify = maxDroppedFrameCountToNotify;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_SURFACE) {
            Surface newSurface = (Surface) message;
            if (surface != newSurface) {
                surface = newSurface;
                reportedDrawnToSurface = false;
            }
        } else {
            super.handleMessage(messageType, message);
        }
    }

    @Override
    protected void onStarted() {
        super.onStarted();
        droppedFrameCount = 0;
        droppedFrameAccumulationStartTimeMs = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onStopped() {
        maybeNotifyDroppedFrameCount();
        super.onStopped();
    }

    @Override
    protected void onInputFormatChanged(MediaFormatHolder holder) throws ExoPlaybackException {
        super.onInputFormatChanged(holder);
        final MediaFormat format = holder.format;
        if (format != null && eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Rotation and pixel ratio are fixed at 0 and 1, and the event fires for every
                    // non-null input format. ExoPlayer reports the format's own values when the
                    // output size changes.
                    eventListener.onVideoSizeChanged(format.width, format.height, 0, 1f);
                }
            });
        }
    }

    @Override
    protected boolean canReconfigureCodec(MediaCodec codec, boolean codecIsAdaptive, MediaFormat oldFormat,
                                          MediaFormat newFormat) {
        return newFormat.mimeType.equals(oldFormat.mimeType)
                && (codecIsAdaptive || (oldFormat.width == newFormat.width && oldFormat.height == newFormat.height));
    }

    @Override
    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec,
                                          ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex,
                                          boolean shouldSkip) {
        if (shouldSkip) {
            skipOutputBuffer(codec, bufferIndex);
            return true;
        }
        // While not started no frame is rendered, the first one included. ExoPlayer renders the
        // first frame even while paused.
        if (getState() != STATE_STARTED) {
            return false;
        }
        long earlyUs = bufferInfo.presentationTimeUs - positionUs;
        if (earlyUs < -30000) {
            dropOutputBuffer(codec, bufferIndex);
            return true;
        }
        if (earlyUs < 30000) {
            // Renders at once within 30 ms. ExoPlayer schedules the release time on API 21 and
            // later.
            renderOutputBuffer(codec, bufferIndex);
            return true;
        }
        return false;
    }

    protected void skipOutputBuffer(MediaCodec codec, int bufferIndex) {
        if (codec != null) {
            codec.releaseOutputBuffer(bufferIndex, false);
        }
    }

    protected void dropOutputBuffer(MediaCodec codec, int bufferIndex) {
        if (codec != null) {
            codec.releaseOutputBuffer(bufferIndex, false);
        }
        droppedFrameCount++;
        if (maxDroppedFrameCountToNotify > 0 && droppedFrameCount >= maxDroppedFrameCountToNotify) {
            maybeNotifyDroppedFrameCount();
        }
    }

    protected void renderOutputBuffer(MediaCodec codec, int bufferIndex) {
        if (codec != null) {
            codec.releaseOutputBuffer(bufferIndex, true);
        }
        renderedFrameCount++;
        maybeNotifyDrawnToSurface();
    }

    protected void renderOutputBufferV21(MediaCodec codec, int bufferIndex, long releaseTimeNs) {
        if (codec != null) {
            codec.releaseOutputBuffer(bufferIndex, releaseTimeNs);
        }
        renderedFrameCount++;
        maybeNotifyDrawnToSurface();
    }

    private void maybeNotifyDrawnToSurface() {
        if (reportedDrawnToSurface || surface == null || eventHandler == null || eventListener == null) {
            return;
        }
        reportedDrawnToSurface = true;
        final Surface drawnSurface = surface;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                eventListener.onDrawnToSurface(drawnSurface);
            }
        });
    }

    private void maybeNotifyDroppedFrameCount() {
        if (droppedFrameCount == 0 || eventHandler == null || eventListener == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        final int count = droppedFrameCount;
        final long elapsed = now - droppedFrameAccumulationStartTimeMs;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                eventListener.onDroppedFrames(count, elapsed);
            }
        });
        droppedFrameCount = 0;
        droppedFrameAccumulationStartTimeMs = now;
    }
}
