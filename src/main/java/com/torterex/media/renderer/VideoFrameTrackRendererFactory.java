/*
 * Every renderer this factory creates shares the single frame renderer given at construction, and
 * each one calls that frame renderer's setFrameListener when it is built.
 */
package com.torterex.media.renderer;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.torterex.media.player.ExoPlayerController;

/**
 * Factory to create a video track renderer that renders its content through an {@link IFrameRenderer}.
 */
public class VideoFrameTrackRendererFactory extends VideoRendererFactoryBase {
    private final IFrameRenderer mFrameRenderer;

    public VideoFrameTrackRendererFactory(Context context, IFrameRenderer frameRenderer, Handler handler) {
        super(context, handler);
        mFrameRenderer = frameRenderer;
    }

    @Override
    public MediaCodecTrackRenderer createVideoRenderer(SampleSource sampleSource, ExoPlayerController controller) {
        // The controller is passed as the renderer's event listener, with events posted through
        // the base's handler.
        return new VideoFrameTrackRenderer(mContext, sampleSource, controller, mFrameRenderer, mEventHandler);
    }
}
