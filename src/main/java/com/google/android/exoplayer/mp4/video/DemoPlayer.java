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
 * Player that takes its renderers from a renderer builder. The video renderer is in slot 0
 * and gets the surface. prepare() prepares, seekTo(long) seeks in milliseconds, setSurface sets the
 * surface, blockingClearSurface() clears it and waits for the renderer to have it, release() releases.
 */
public class DemoPlayer implements MediaCodecVideoTrackRenderer.EventListener {

    /**
     * Builds the renderers for a player: buildRenderers(player) builds them and hands them back
     * through player.onRenderers(renderers, bandwidthMeter); cancel() cancels a build.
     */
    public interface RendererBuilder {
        void buildRenderers(DemoPlayer player);

        void cancel();
    }

    private static final String TAG = "DemoPlayer";
    static final int RENDERER_COUNT = 4;
    static final int TYPE_VIDEO = 0;

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final Handler mainHandler;
    private TrackRenderer videoRenderer;
    private Surface surface;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        this.mainHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        this.player = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
    }

    /** The handler that renderer events are posted to. */
    public Handler getMainHandler() {
        return mainHandler;
    }

    /** Builds the renderers again and prepares the player with them. */
    public void prepare() {
        rendererBuilder.cancel();
        videoRenderer = null;
        rendererBuilder.buildRenderers(this);
    }

    /** Called by the renderer builder with the renderers; empty slots are left out. */
    public void onRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        videoRenderer = renderers[TYPE_VIDEO];
        List<TrackRenderer> present = new ArrayList<>();
        for (TrackRenderer renderer : renderers) {
            if (renderer != null) {
                present.add(renderer);
            }
        }
        pushSurface(false);
        player.prepare(present.toArray(new TrackRenderer[0]));
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface(false);
    }

    /** Clears the surface, waiting until the video renderer has let go of it. */
    public void blockingClearSurface() {
        this.surface = null;
        pushSurface(true);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void release() {
        rendererBuilder.cancel();
        surface = null;
        player.release();
    }

    private void pushSurface(boolean blocking) {
        if (videoRenderer == null) {
            return;
        }
        if (blocking) {
            player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        } else {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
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
