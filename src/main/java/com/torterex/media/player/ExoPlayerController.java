/*
 * Owns an ExoPlayer and up to two track renderers built from optional video and audio factories
 * over one shared SampleSource, and relays player and video renderer events to listeners. prepare
 * recreates the player, builds the renderers and calls prepareInternal, which enables every track
 * and prepares the player once all renderer slots are filled. setSurface later sends the surface
 * to the video renderer and turns its track on or off. A three-stage building state and the
 * mPlayerPrepared flag gate these messages, so surface and track changes are dropped until the
 * renderers are built and the player exists.
 */
package com.torterex.media.player;

import android.media.MediaCodec;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.torterex.media.player.contract.IAudioRendererFactory;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.media.player.contract.IVideoSizeListener;
import com.torterex.media.player.contract.IVideoStatusListener;
import com.torterex.media.view.ISurfaceReceiver;

/**
 * Java class for creating and interacting with renderers.
 */

public class ExoPlayerController implements ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener, ISurfaceReceiver {

    public static final String TAG = ExoPlayerController.class.getSimpleName();

    /**
     * Renderer construction stages; pushSurface and pushTrackSelection act only in the BUILT
     * stage, and createRenderers stops the player when it finds this stage already reached.
     */
    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;
    private final Handler mEventHandler;
    private final TrackRenderer[] mRenderers;
    /**
     * The one SampleSource passed to every renderer the factories create.
     */
    private final SampleSource mSampleExtractor;
    private final IVideoSizeListener mVideoSizeListener;
    private final IVideoStatusListener mVideoStatusListener;
    private final IVideoRendererFactory mVideoRendererFactory;
    private final IAudioRendererFactory mAudioRendererFactory;
    private Surface mSurface;
    private ExoPlayer mExoPlayer;
    private int rendererBuildingState;
    private boolean mPlayerPrepared;
    /**
     * Default listener with empty callbacks, so forwarding never needs a null check; only a
     * non-null argument to setOnPlayerEventListener replaces it.
     */
    private ExoPlayer.Listener mExoPlayerListener = new ExoPlayer.Listener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
        }

        @Override
        public void onPlayWhenReadyCommitted() {
        }
    };
    /**
     * Index of the video renderer in mRenderers, or -1 when there is no video factory or after
     * release; createRenderers sets it to 0 when a video factory exists.
     */
    private int mVideoRendererIdx = -1;

    public ExoPlayerController(SampleSource sampleSource,
                                IVideoSizeListener videoSizeListener,
                                IVideoStatusListener videoStatusListener,
                                IVideoRendererFactory videoRendererFactory,
                                IAudioRendererFactory audioRendererFactory,
                                Handler mainHandler) {
        this.mEventHandler = mainHandler;
        // Null listeners become the EMPTY instances, so the event callbacks can call them without
        // checks.
        this.mVideoSizeListener = (null == videoSizeListener) ? IVideoSizeListener.EMPTY : videoSizeListener;
        this.mVideoStatusListener = (null == videoStatusListener) ? IVideoStatusListener.EMPTY : videoStatusListener;
        this.mVideoRendererFactory = videoRendererFactory;
        this.mAudioRendererFactory = audioRendererFactory;
        this.mSampleExtractor = sampleSource;
        // The array length counts the non-null factories: video only or audio only gives 1, both
        // give 2, neither gives 0.
        int rendererCount = (mVideoRendererFactory != null)?1:0;
        rendererCount = (mAudioRendererFactory != null)?++rendererCount:rendererCount;
        mRenderers = new TrackRenderer[rendererCount];
        this.rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    }

    public ExoPlayerController(SampleSource sampleSource,
                                IVideoSizeListener videoSizeListener,
                                IVideoStatusListener videoStatusListener,
                                IVideoRendererFactory videoRendererFactory,
                                Handler mainHandler) {
        // Video-only form: the audio factory is null, so mRenderers has at most one slot.
        this(sampleSource, videoSizeListener, videoStatusListener,videoRendererFactory,null, mainHandler);
    }

    /**
     * Prepares the player. It will create the player, create its renderers, get ready for setPlayWhenReady.
     */
    public void prepare() {
        try {
            Log.d(TAG, "prepare");

            // A player from an earlier prepare is released before a new one is created, so each
            // call starts with a fresh ExoPlayer.
            if (mExoPlayer != null) {
                mExoPlayer.release();
            }
            // The player is sized to the renderer count; the two zeros set its minimum buffering
            // durations.
            mExoPlayer = ExoPlayer.Factory.newInstance(mRenderers.length, 0, 0);
            mExoPlayer.addListener(this);
            createRenderers();
            prepareInternal();
        } catch (IVideoRendererFactory.CreateException e) {
            // A renderer factory failure does not reach the caller; onPlayerError logs it and
            // forwards it to the registered listener, and the renderer slots stay unfilled.
            onPlayerError(new ExoPlaybackException(e));
        }
    }

    /**
     * Resumes the video playback. At this moment it doesn't release the decoder.
     */
    public void resume() {
        Log.d(TAG, "resume,setPlayWhenReady true");
        if (mExoPlayer == null) {
            Log.w(TAG, "null ExoPlayer");
        } else {
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Pauses the video playback. At this moment it doesn't release the decoder.
     */
    public void pause() {
        Log.d(TAG, "pause,setPlayWhenReady false");
        if (mExoPlayer == null) {
            Log.w(TAG, "null ExoPlayer");
        } else {
            mExoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Release the renderers and player, its a cleanup method.
     */

    public void release() {
        Log.d(TAG, "release");

        // The surface is cleared first and sent with the blocking form, so the video renderer has
        // handled the null surface before the player is released.
        mSurface = null;
        pushSurface(true);
        if (mExoPlayer != null) {
            mExoPlayer.release();
            mExoPlayer = null;
        }
        // Emptying the slots makes a later setSurface stop early in prepareInternal until prepare
        // builds renderers again.
        mVideoRendererIdx = -1;
        for (int i = 0; i < mRenderers.length; i++) {
            mRenderers[i] = null;
        }
    }

    /**
     * Seeks to the given position if it differs from the current one.
     * @param positionMs position to seek to
     */

    public void seekTo(long positionMs) {
        // Calls the player directly, so prepare must have created it first; a seek to the current
        // position is skipped.
        Log.d(TAG, "seekTo,old/new," + mExoPlayer.getCurrentPosition() + "," + positionMs);
        if (positionMs != mExoPlayer.getCurrentPosition()) {
            Log.d(TAG, "seekTo," + positionMs);
            mExoPlayer.seekTo(positionMs);
        }
    }


    public Handler getEventHandler() {
        return mEventHandler;
    }

    /**
     * Set the surface to which the decoded frames are sent by the mediacodec.
     * A null surface detaches the current one and disables the video track.
     * @param surface the surface to render to, or null
     */

    @Override
    public void setSurface(final Surface surface) {
        Log.d(TAG, hashCode() + ": setSurface," + (surface != null ? surface.toString() : "null"));
        mSurface = surface;
        // A new surface goes through prepareInternal, which sends it and, if not yet done,
        // prepares the player; the video track is then re-enabled in case an earlier null surface
        // had disabled it.
        if (mSurface != null) {
            prepareInternal();
            if (mPlayerPrepared && mVideoRendererIdx != -1) {
                pushTrackSelection(mVideoRendererIdx, true);
            }
        } else {
            // A null surface is sent without waiting, and the video track is deselected.
            pushSurface(false);
            if (mVideoRendererIdx != -1) {
                pushTrackSelection(mVideoRendererIdx, false);
            }
        }
    }

    /**
     * Creates the renderers, stopping the player first if they were already built.
     * @throws IVideoRendererFactory.CreateException if a renderer cannot be created
     */
    private void createRenderers() throws IVideoRendererFactory.CreateException {
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
            mExoPlayer.stop();
        }
        int rendererIdx = 0;
        // Cleared so the next prepareInternal enables every track and calls ExoPlayer.prepare with
        // the new renderers.
        mPlayerPrepared = false;
        // Build the renderers.
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;


        if (mVideoRendererFactory != null) {
            // Video always takes the first slot, so when both factories exist the audio renderer
            // lands at index 1.
            mVideoRendererIdx = rendererIdx++;
            mRenderers[mVideoRendererIdx] = mVideoRendererFactory.createVideoRenderer(this.mSampleExtractor, this);
        }

        if (mAudioRendererFactory != null) {
            // rendererIdx is 0 here without a video factory and 1 with one.
            mRenderers[rendererIdx] = mAudioRendererFactory.createAudioRenderer(this.mSampleExtractor, this);
        }
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
    }

    /**
     * Sends the current surface to the video renderer.
     * @param blockingSend whether to block until the message is delivered
     */
    private void pushSurface(boolean blockingSend) {
        // Before renderers exist there is no target for the message; prepareInternal sends the
        // surface once they are built.
        if (rendererBuildingState != RENDERER_BUILDING_STATE_BUILT) {
            return;
        }

        if (mExoPlayer == null) {
            Log.w(TAG, "pushSurface: null ExoPlayer");
            return;
        }

        // Null when there is no video factory, in which case nothing is sent.
        TrackRenderer renderer = getVideoRenderer();
        if (renderer != null) {
            if (blockingSend) {
                // MSG_SET_SURFACE carries the surface. The blocking form waits until the renderer
                // has handled it.
                mExoPlayer.blockingSendMessage(renderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
            } else {
                mExoPlayer.sendMessage(renderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
            }
        }

    }

    /**
     * Enables the default track of a renderer, or disables it.
     * @param rendererIndex index of the renderer
     * @param enable whether to enable the track
     */
    private void pushTrackSelection(int rendererIndex, boolean enable) {
        Log.d(TAG, "pushTrackSelection type/state/allow, " + rendererIndex + "," + rendererBuildingState + "," + enable);
        if (rendererBuildingState != RENDERER_BUILDING_STATE_BUILT) {
            return;
        }

        if (mExoPlayer == null) {
            Log.w(TAG, "pushTrackSelection: null ExoPlayer");
            return;
        }
        // Track index 0 selects the renderer's first track; -1 disables the renderer.
        mExoPlayer.setSelectedTrack(rendererIndex, enable ? 0 : -1);
    }

    /**
     * Pushes the surface and, on first call with all renderers built, enables all tracks and prepares the player.
     */
    private void prepareInternal() {
        // Check that all renderers have been constructed.

        for (TrackRenderer renderer : mRenderers)
            if (renderer == null) {
                // Reached after release empties the slots or when a factory call failed; the
                // surface is then only stored until prepare builds the renderers.
                Log.d(TAG, "prepareInternal: supported renderer not yet constructed");
                return;
            }

        pushSurface(false);

        // Only the first call after createRenderers enables the tracks and prepares the player;
        // later calls, such as from setSurface, just resend the surface.
        if (!mPlayerPrepared) {
            for (int i = 0; i < mRenderers.length; i++) {
                pushTrackSelection(i, true);
            }

            Log.d(TAG, "ExoPlayer.prepare");
            mExoPlayer.prepare(mRenderers);
            mPlayerPrepared = true;
        }
    }

    private void onError(Exception e) {
        Log.e(TAG, "Playback failed", e);
    }

    private TrackRenderer getVideoRenderer() {
        return (mVideoRendererIdx != -1) ? mRenderers[mVideoRendererIdx] : null;
    }

    public void setOnPlayerEventListener(ExoPlayer.Listener exoPlayerListener) {
        // A null listener is ignored and the previous one is kept.
        if (null != exoPlayerListener)
            mExoPlayerListener = exoPlayerListener;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        this.mExoPlayerListener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The error is logged before it is forwarded to the registered listener.
        onError(error);
        mExoPlayerListener.onPlayerError(error);
    }

    @Override
    public void onPlayWhenReadyCommitted() {
        // Ignored
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelAspectRatio) {
        Log.d(TAG, hashCode() + ",onVideoSizeChanged res w/h, " + width + "," + height);
        mVideoSizeListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelAspectRatio);
    }

    @Override
    public void onDrawnToSurface(Surface surface) {
        mVideoStatusListener.onDrawnToSurface(surface);
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        Log.d(TAG, "Dropped frames count/elapse, " + count + "," + elapsed);
        mVideoStatusListener.onDroppedFrames(count, elapsed);
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        // Unpacks the exception's cause, message, decoder name and diagnostic info for the status
        // listener.
        mVideoStatusListener.onDecoderInitializationError(e.getCause(), e.getMessage(),e.decoderName,e.diagnosticInfo);
    }

    @Override
    public void onDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        mVideoStatusListener.onDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
    }

    /**
     * Returns 0 when no player exists, unlike isPlaying, getPlayWhenReady and getDuration, which
     * call the player directly and expect prepare to have run.
     */
    public long getCurrentPosition() {
        if (mExoPlayer == null) {
            Log.w(TAG, "null exoplayer instance");
            return 0;
        } else {
            return mExoPlayer.getCurrentPosition();
        }
    }

    public boolean isPlaying() {
        // Playing means the player is in the ready state and set to play when ready; ready while
        // paused counts as not playing.
        return mExoPlayer.getPlaybackState() == ExoPlayer.STATE_READY && mExoPlayer.getPlayWhenReady();
    }

    public boolean getPlayWhenReady() {
        return mExoPlayer.getPlayWhenReady();
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
    }

    public long getDuration() {
        return mExoPlayer.getDuration();
    }

    /**
     * Forwards an arbitrary message to the video renderer; getVideoRenderer yields null when no
     * video factory was given.
     */
    public void sendMessageToVideoRenderer(int eventType, final Object arg){
        sendMessage(getVideoRenderer(), eventType, arg);
    }
    private void sendMessage(ExoPlayer.ExoPlayerComponent component, int eventType, final Object arg) {
        mExoPlayer.sendMessage(component, eventType, arg);
    }
}
