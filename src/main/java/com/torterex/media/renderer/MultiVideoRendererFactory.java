/*
 * Builds video renderers for synchronized multi-stream playback. The first call creates a
 * ClockingVideoRenderer and keeps it as the shared clock. Later calls create
 * GpStreamingVideoRenderer instances that report either that clock or none, depending on the
 * constructor flag. The factory keeps that clock for its whole life, so one instance serves one
 * group of streams.
 */
package com.torterex.media.renderer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.util.Util;
import com.google.android.exoplayer.MediaClock;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.torterex.media.player.ExoPlayerController;

import java.nio.ByteBuffer;

/**
 * Factory creating GoPro multi video renderer
 */
public class MultiVideoRendererFactory extends VideoRendererFactoryBase {
    /**
     * Null until the first renderer is created, and never cleared afterwards.
     */
    private MediaClock mMediaClock;
    private final boolean mUsePrimaryAsMasterClock;

    public MultiVideoRendererFactory(Context context) {
        // Uses a Handler bound to the calling thread's Looper and lets later renderers follow the
        // primary's clock.
        this(context, new Handler(), true);
    }

    public MultiVideoRendererFactory(Context context, Handler handler, boolean usePrimaryAsMasterClock) {
        super(context, handler);
        mUsePrimaryAsMasterClock = usePrimaryAsMasterClock;
    }

    @Override
    public MediaCodecTrackRenderer createVideoRenderer(SampleSource sampleSource, ExoPlayerController controller) {
        GpStreamingVideoRenderer videoRend;

        if (mMediaClock == null) {
            videoRend = new ClockingVideoRenderer(mContext, sampleSource,
                    controller, mEventHandler);

            // the first renderer provides the media clock for the following ones
            mMediaClock = (MediaClock) videoRend;

        } else {
            // With the flag false, secondary renderers report no clock and are not tied to the
            // primary.
            videoRend = new GpStreamingVideoRenderer(mContext, sampleSource,
                    mUsePrimaryAsMasterClock ? mMediaClock : null, controller, mEventHandler);
        }

        return videoRend;
    }

    /**
     * Renderer that displays every non-skipped buffer the moment it arrives, without checking its
     * presentation time, and always reports the buffer as consumed.
     */
    static class TestRenderer extends GpStreamingVideoRenderer {

        /**
         * Static, so the index sequence runs across all instances in the process.
         */
        private static int mRendererCount;

        private int mRendererIdx;
        private int mRenderCount;

        public TestRenderer(Context context, SampleSource source,
                            MediaCodecVideoTrackRenderer.EventListener eventListener, Handler eventHandler) {
            super(context, source, eventListener, eventHandler);

            mRendererIdx = mRendererCount++;
        }

        @Override
        protected boolean processOutputBuffer(long timeUs, long elapsedRealtimeUs, MediaCodec codec, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean shouldSkip) {

            if (shouldSkip) {
                skipOutputBuffer(codec, bufferIndex);
                return true;
            }

            if (Util.SDK_INT >= 21) {
                // Passing the current time asks MediaCodec to display the buffer right away.
                renderOutputBufferV21(codec, bufferIndex, System.nanoTime());
            } else {
                renderOutputBuffer(codec, bufferIndex);
            }

            mRenderCount++;

            return true;
        }
    }
}
