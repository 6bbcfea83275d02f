/*
 * Video renderer that paces codec output by an IFrameRenderer instead of the presentation clock.
 * For each buffer it asks the frame renderer to prepare that timestamp and releases the buffer to
 * the surface. It then holds later buffers until the frame renderer calls onFrameDone. Skipped
 * buffers are dropped without involving the frame renderer.
 */
package com.torterex.media.renderer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.util.Util;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;

import java.nio.ByteBuffer;

public class VideoFrameTrackRenderer extends MediaCodecVideoTrackRenderer implements IFrameRenderer.FrameListener {
    private static final String TAG = VideoFrameTrackRenderer.class.getSimpleName();

    private final IFrameRenderer mFrameRenderer;
    /**
     * Volatile because it is set on the renderer's thread and cleared from whatever thread calls
     * onFrameDone.
     */
    private volatile boolean mWaitForFrameDone;

    public VideoFrameTrackRenderer(Context context, SampleSource source, MediaCodecVideoTrackRenderer.EventListener eventListener, IFrameRenderer frameRenderer, Handler handler) {
        super(context, source, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 2000L, handler, eventListener, 10);
        mFrameRenderer = frameRenderer;
        // Registers for the done callback that clears the wait flag; without it output would stop
        // after the first frame.
        frameRenderer.setFrameListener(this);
    }

    @Override
    protected boolean processOutputBuffer(long timeUs, long elapsedRealtimeUs, MediaCodec codec, ByteBuffer buffer,
                                          MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean shouldSkip) {
        if (shouldSkip) {
            dropOutputBuffer(codec, bufferIndex);
            return true;
        }

        // hold further output until the frame renderer reports the previous frame as done
        if (mWaitForFrameDone) {
            // Returning false leaves the buffer with the codec, and the base renderer offers it
            // again on a later pass.
            return false;
        }

        try {
            mFrameRenderer.prepareFrame(bufferInfo.presentationTimeUs);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and keeps the buffer so it is offered again later.
            Thread.currentThread().interrupt();
            return false;
        }

        // Set before rendering, so an onFrameDone that comes during or right after the render
        // clears it, and the next buffer waits only until then.
        mWaitForFrameDone = true;

        if (Util.SDK_INT >= 21) {
            renderOutputBufferV21(codec, bufferIndex, System.nanoTime());
        } else {
            renderOutputBuffer(codec, bufferIndex);
        }

        return true;
    }

    @Override
    public void onFrameDone(long timeUs) {
        mWaitForFrameDone = false;
    }
}
