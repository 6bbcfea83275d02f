/*
 * MediaCodec video renderer with fixed scaling and timing settings. Its codec reconfiguration
 * depends on the platform version, and it can report an external MediaClock that is supplied at
 * construction and kept for its whole life.
 */
package com.torterex.media.renderer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaClock;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.torterex.common.Log;
import com.torterex.common.VersionUtil;

/**
 * GoPro specific video renderer customizing the exo buffer management for streaming media.
 */
public class GpStreamingVideoRenderer extends MediaCodecVideoTrackRenderer {
    private final MediaClock mMediaClock;

    public GpStreamingVideoRenderer(Context context, SampleSource source,
                                    MediaCodecVideoTrackRenderer.EventListener eventListener, Handler handler) {
        // Without a clock argument the renderer reports no MediaClock, which the log line marks as
        // the primary case.
        this(context, source, null, eventListener, handler);
    }

    public GpStreamingVideoRenderer(Context context, SampleSource source,
                                    MediaClock mediaClock, MediaCodecVideoTrackRenderer.EventListener eventListener, Handler handler) {
        // In ExoPlayer's constructor 2000L is the allowed joining time in milliseconds and 10 the
        // dropped-frame count that triggers a listener report; events go to eventListener through
        // handler.
        super(context, source, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 2000L, handler, eventListener, 10);
        mMediaClock = mediaClock;

        Log.d("gpvrend", new StringBuilder().append("mclock,").append(mMediaClock != null ? "mclock for sec" : "null for pri").toString());
    }

    // codec reconfiguration is only allowed from Jelly Bean MR2 on
    @Override
    protected boolean canReconfigureCodec(MediaCodec codec, boolean codecIsAdaptive,
                                          MediaFormat oldFormat, MediaFormat newFormat) {
        if (VersionUtil.hasJellyBeanMR2()) {
            return super.canReconfigureCodec(codec, codecIsAdaptive, oldFormat, newFormat);
        }
        // On older versions a format change makes the codec be released and set up again rather
        // than reused.
        return false;
    }

    @Override
    public MediaClock getMediaClock() {
        // Null unless a clock was passed to the five-argument constructor.
        return mMediaClock;
    }
}
