package com.google.android.exoplayer.mp4.video;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.util.ArrayList;
import java.util.List;

/**
 * Player that takes its renderers from a renderer builder (d). The video renderer is in slot 0
 * and gets the surface. b() prepares, a(long) seeks in milliseconds, a(Surface) sets the surface,
 * a() clears it and waits for the renderer to have it, c() releases.
 */
public class a_2 implements MediaCodecVideoTrackRenderer.EventListener {

    /**
     * Builds the renderers for a player: a(player) builds them and hands them back through
     * player.a(renderers, bandwidthMeter); a() cancels a build.
     */
    public interface d {
        void a(a_2 player);

        void a();
    }

    private static final String TAG = "a_2";
    private static final int RENDERER_COUNT = 4;
    private static final int TYPE_VIDEO = 0;

    private final d a;
    private final ExoPlayer b;
    private final Handler c;
    private TrackRenderer d;
    private Surface e;

    public a_2(d rendererBuilder) {
        this.a = rendererBuilder;
        this.c = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        this.b = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
    }

    /** The handler that renderer events are posted to. */
    public Handler e() {
        return c;
    }

    /** Builds the renderers again and prepares the player with them. */
    public void b() {
        a.a();
        d = null;
        a.a(this);
    }

    /** Called by the renderer builder with the renderers; empty slots are left out. */
    public void a(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        d = renderers[TYPE_VIDEO];
        List<TrackRenderer> present = new ArrayList<>();
        for (TrackRenderer renderer : renderers) {
            if (renderer != null) {
                present.add(renderer);
            }
        }
        a(false);
        b.prepare(present.toArray(new TrackRenderer[0]));
    }

    public void a(Surface surface) {
        this.e = surface;
        a(false);
    }

    /** Clears the surface, waiting until the video renderer has let go of it. */
    public void a() {
        this.e = null;
        a(true);
    }

    public void a(long positionMs) {
        b.seekTo(positionMs);
    }

    public void c() {
        a.a();
        e = null;
        b.release();
    }

    private void a(boolean blocking) {
        if (d == null) {
            return;
        }
        if (blocking) {
            b.blockingSendMessage(d, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, e);
        } else {
            b.sendMessage(d, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, e);
        }
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        Log.d(TAG, "onDroppedFrames " + count);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "onVideoSizeChanged " + width + "x" + height);
    }

    @Override
    public void onDrawnToSurface(Surface surface) {
        Log.d(TAG, "onDrawnToSurface");
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        Log.e(TAG, "onDecoderInitializationError", e);
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        Log.e(TAG, "onCryptoError", e);
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        Log.d(TAG, "onDecoderInitialized " + decoderName);
    }
}
