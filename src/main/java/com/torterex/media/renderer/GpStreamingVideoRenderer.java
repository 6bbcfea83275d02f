package com.torterex.media.renderer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.h;
import com.google.android.exoplayer.j;
import com.google.android.exoplayer.k;
import com.google.android.exoplayer.n;
import com.torterex.common.Log;
import com.torterex.common.VersionUtil;

/**
 * GoPro specific video renderer customizing the exo buffer management for streaming media.
 */
public class GpStreamingVideoRenderer extends k {
    /**
     * May be null, and getMediaClock then returns null too.
     */
    private final h mMediaClock;

    public GpStreamingVideoRenderer(Context context, n source,
                                    k.a_2 eventListener, Handler handler) {
        // Passes no clock, so this renderer exposes none.
        this(context, source, null, eventListener, handler);
    }

    public GpStreamingVideoRenderer(Context context, n source,
                                    h mediaClock, k.a_2 eventListener, Handler handler) {
        super(context, source, j.a, 1, 2000L, handler, eventListener, 10);
        mMediaClock = mediaClock;

        // The log marks whether a clock was injected.
        Log.d("gpvrend", new StringBuilder().append("mclock,").append(mMediaClock != null ? "mclock for sec" : "null for pri").toString());
    }

    // codec reconfiguration is only allowed from Jelly Bean MR2 on
    @Override
    protected boolean canReconfigureCodec(MediaCodec codec, boolean codecIsAdaptive,
                                          MediaFormat oldFormat, MediaFormat newFormat) {
        // Below Jelly Bean MR2 this always answers false; from it on the base class decides.
        if (VersionUtil.hasJellyBeanMR2()) {
            return super.canReconfigureCodec(codec, codecIsAdaptive, oldFormat, newFormat);
        }
        return false;
    }

    @Override
    public h getMediaClock() {
        return mMediaClock;
    }
}
