/*
 * Factory producing GpStreamingVideoRenderer instances with no media clock; the controller serves
 * as event listener, and events post to a Handler bound to the constructing thread's Looper.
 */
package com.torterex.media.renderer;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.SampleSource;
import com.torterex.media.player.ExoPlayerController;

public class GpStreamingVideoRendererFactory extends VideoRendererFactoryBase {
    public GpStreamingVideoRendererFactory(Context context) {
        super(context, new Handler());
    }

    @Override
    public GpStreamingVideoRenderer createVideoRenderer(SampleSource sampleSource, ExoPlayerController controller) {
        return new GpStreamingVideoRenderer(mContext, sampleSource,
                controller, mEventHandler);
    }
}
