/*
 * Decodes video normally but releases only the output buffer whose presentation time equals a
 * target time, dropping every other one. Each input format change is forwarded to a listener after
 * the base class has handled it. The target sits in an AtomicLong so another thread can change it
 * while the renderer runs. For example, with the target at 2000000, buffers at 1966666 and 2033333
 * are skipped and only the one at 2000000 is shown. A target between frame times matches nothing,
 * so no frame appears.
 */
package com.google.android.exoplayer.mp4.video;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleSource;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

class VideoFrameTrackRenderer extends MediaCodecVideoTrackRenderer {


    // Presentation time of the only frame to render; all others are skipped.
    private final AtomicLong targetFrameTimeUs = new AtomicLong();
    private final InputFormatListener inputFormatListener;


    /**
     * All arguments but the last pass straight to the base video renderer.
     */
    public VideoFrameTrackRenderer(Context context,
                                   SampleSource source,
                                   MediaCodecSelector mediaCodecSelector,
                                   int videoScalingMode,
                                   long allowedJoiningTimeMs,
                                   Handler eventHandler,
                                   MediaCodecVideoTrackRenderer.EventListener eventListener,
                                   int maxDroppedFrameCountToNotify,
                                   InputFormatListener listener) {

        super(context,
                source,
                mediaCodecSelector,
                videoScalingMode,
                allowedJoiningTimeMs,
                eventHandler,
                eventListener,
                maxDroppedFrameCountToNotify);
        // Long.MIN_VALUE is the starting target, so frames are skipped until setTargetFrameTimeUs
        // sets a real time.
        this.targetFrameTimeUs.set(Long.MIN_VALUE);
        this.inputFormatListener = listener;
    }

    public void setTargetFrameTimeUs(long value) {
        targetFrameTimeUs.set(value);
    }

    @Override
    protected void onInputFormatChanged(MediaFormatHolder formatHolder) throws ExoPlaybackException {

        // The base class handles the new format first, so the listener runs after the renderer has
        // taken it in.
        super.onInputFormatChanged(formatHolder);
        Log.d("VideoFrameTrackRenderer", "onInputFormatChanged()");
        inputFormatListener.onInputFormatChanged(formatHolder.format);
    }

    @Override
    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean shouldSkip) {
        // An exact match is needed; there is no nearest-frame fallback.
        if (bufferInfo.presentationTimeUs == targetFrameTimeUs.get()) {
            renderOutputBuffer(codec, bufferIndex);
        } else {
            skipOutputBuffer(codec, bufferIndex);
        }
        // Returning true in both branches marks the buffer as consumed, so decoding continues past
        // skipped frames.
        return true;
    }

    public interface InputFormatListener {
        void onInputFormatChanged(MediaFormat sampleFormat);
    }

}
