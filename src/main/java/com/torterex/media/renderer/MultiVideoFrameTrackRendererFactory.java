/*
 * Hands out one VideoFrameTrackRenderer per entry of the frame-renderer array, in array order, and
 * refuses further requests once every entry has been used.
 */
package com.torterex.media.renderer;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.torterex.media.player.ExoPlayerController;
import com.torterex.media.player.contract.IVideoRendererFactory;

/**
 * Factory creating GoPro multi video renderer
 */
public class MultiVideoFrameTrackRendererFactory extends VideoRendererFactoryBase {

    /**
     * Number of renderers created so far, which is also the index of the next frame renderer to
     * hand out.
     */
    private int mCreatedCount;
    private final IFrameRenderer[] mFrameRenderers;

    public MultiVideoFrameTrackRendererFactory(Context context, IFrameRenderer[] frameRenderers, Handler handler) {
        super(context, handler);
        mFrameRenderers = frameRenderers;
    }

    @Override
    public MediaCodecTrackRenderer createVideoRenderer(SampleSource sampleSource, ExoPlayerController controller) throws IVideoRendererFactory.CreateException {
        // With a two-entry array the first two calls use indexes 0 and 1, and the third throws
        // with count 2.
        if (mCreatedCount >= mFrameRenderers.length) {
            throw new IVideoRendererFactory.CreateException("exceeded max creation count, " + mCreatedCount);
        }
        return new VideoFrameTrackRenderer(mContext, sampleSource, controller, mFrameRenderers[mCreatedCount++], mEventHandler);
    }
}
