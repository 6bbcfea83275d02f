/*
 * Video renderer that also acts as a media clock. It records the timestamp of each output buffer
 * it is handed, then lets the parent decide whether to render, skip or hold that buffer. The
 * recorded timestamp is reported as the clock position, so other renderers holding this object can
 * follow its progress.
 */
package com.torterex.media.renderer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.MediaClock;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;

import java.nio.ByteBuffer;

/**
 * GoPro specific video renderer preparing for multi video synchronization
 */
public class ClockingVideoRenderer extends GpStreamingVideoRenderer implements MediaClock {

    private static final String TAG = ClockingVideoRenderer.class.getSimpleName();

    private long mPositionUs;

    public ClockingVideoRenderer(Context context, SampleSource source,
                                 MediaCodecVideoTrackRenderer.EventListener eventListener, Handler eventHandler) {
        super(context, source, eventListener, eventHandler);
    }

    @Override
    protected boolean processOutputBuffer(long timeUs, long elapsedRealtimeUs, MediaCodec codec,
                                          ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean shouldSkip) {
        // Recorded before delegating, so the position also advances for buffers the parent skips
        // or holds back.
        mPositionUs = timeUs;
        return super.processOutputBuffer(timeUs, elapsedRealtimeUs, codec, buffer, bufferInfo, bufferIndex, shouldSkip);
    }

    @Override
    public long getPositionUs() {
        return mPositionUs;
    }
}
