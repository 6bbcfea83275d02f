package com.evvalor.android.playback;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Parcelable;

import com.evvalor.android.androidmedia.TextureRenderer;
import com.evvalor.android.drawlib.zoom.ZoomEvent;
import com.evvalor.android.video.PlaybackClock;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.ToastUtils;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays one or more video tracks on a GL surface, keeping them in step with a single playback
 * clock.
 */
public class PlaybackRenderer implements GLSurfaceView.Renderer {
    /** The clock which drives the playback. */
    private PlaybackClock clock;
    /** Tracks being rendered. */
    private TrackRenderer[] tracks;
    /** URIs added via addSource(). These are the sources loaded on initialize(). */
    private ArrayList<Uri> sources;
    /** Context which created this renderer. */
    private final Context context;
    /** Current Playing Status */
    private boolean playing = false;
    /** Enable / Disable Looping. */
    private boolean looping = false;
    /** State Saved when we shutdown the OpenGL environment. */
    private Bundle savedState;
    /** Listeners registered for events of this renderer. */
    private ArrayList<PlaybackListener> listeners;

    /**
     * Thread which advances the tracks while playing.
     */
    private RenderThread renderThread;

    /**
     * If this renderer is stopped.
     */
    private volatile boolean stopped = true;
    /**
     * If this renderer should automatically re-draw when content is available.
     */
    private boolean autoRender = true;
    /**
     * If all tracks are drawn over each other with blending instead of side by side.
     */
    private boolean blendEnabled = false;
    /**
     * If only a single video should be rendered.
     */
    private Integer soloTrack;
    /** Current rectangle for this view, used to determine layouts. */
    private int width;
    private int height;
    /** If a layout is pending. */
    private boolean layoutPending;
    /**
     * Orientation to use: 0 lays tracks out side by side, anything else stacks them.
     */
    private final int orientation;
    /**
     * View to request renders from, may be null.
     */
    private final GLSurfaceView view;

    /**
     * Creates a renderer drawing into the given view, restoring from the given state if any.
     */
    public PlaybackRenderer(Context context, int orientation, Bundle state, GLSurfaceView view) {
        super();
        this.context = context;
        clock = new PlaybackClock();
        listeners = new ArrayList<PlaybackListener>();
        this.sources = new ArrayList<Uri>();
        this.tracks = new TrackRenderer[0];
        this.orientation = orientation;
        this.view = view;
        this.savedState = state;
    }

    /**
     * Creates a renderer without saved state or view.
     */
    public PlaybackRenderer(Context context, int orientation) {
        this(context, orientation, null, null);
    }

    /**
     * While stopped this returns the state built at shutdown, or the constructor's state, which
     * may be null.
     */
    public synchronized Parcelable saveState() {
        if (!isRunning()) {
            return savedState;
        } else {
            return buildState();
        }
    }

    /**
     * Keys are "rate" and "track_<index>". They must match restoreState() and the "track_" lookup
     * in initialize(). Null tracks are skipped.
     */
    private Bundle buildState() {
        Bundle bundle = new Bundle();

        bundle.putDouble("rate", clock.getRate());

        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i] != null) {
                String trackName = "track_" + i;
                bundle.putBundle(trackName, tracks[i].saveState());
            }
        }

        return bundle;
    }

    /**
     * Only indexes in the current track array are read, so entries for extra saved tracks are
     * ignored. Each restored position is pushed to its track, and listeners are notified.
     */
    public synchronized void restoreState(Bundle state) {
        clock.setRate(state.getDouble("rate", 1.0));

        for (int i = 0; i < tracks.length; i++) {
            String trackName = "track_" + i;
            Bundle trackBundle = state.getBundle(trackName);
            if (trackBundle != null) {
                tracks[i].restoreState(trackBundle);
                updateTrack(i, tracks[i].getPosition());
            }
        }
    }

    public synchronized void addListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    public synchronized void setSoloTrack(Integer soloTrack) {
        this.soloTrack = soloTrack;
        this.layoutPending = true;
        requestRedraw();
    }

    public synchronized void notifySeek(int track, int position) {
        for (PlaybackListener listener : listeners) {
            listener.onSeek(track, position);
        }
    }

    public synchronized void seekTrack(int index, int position) {
        // seekTo() also marks a frame available, unlike updateTrack() below.
        tracks[index].seekTo(position);
        notifySeek(index, position);
    }

    public synchronized void updateTrack(int index, int position) {
        tracks[index].setPosition(position);
        notifySeek(index, position);
    }

    public synchronized int getTrackPosition(int index) {
        int trackPosition = 0;
        // An index past the end, e.g. before initialize() or after release(), gives 0 instead of
        // throwing.
        if (index < tracks.length) {
            trackPosition = tracks[index].getPosition();
        }
        return trackPosition;
    }

    public synchronized void setTrackRange(int index, Integer start, Integer end) {
        DebugLogger.logDebugIfEnabled(this, "Range %d [%s, %s]", index, start, end);
        tracks[index].setRange(start, end);
    }

    public synchronized boolean isLooping() {
        return looping;
    }

    public synchronized void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * A rate of 0 rewinds nothing. When looping, the first track found at its end rewinds every
     * track and ends the check.
     */
    public synchronized void play() {
        // Rewind tracks that already sit at the end of their range in the playing direction.
        for (int i = 0; i < tracks.length; i++) {
            if (getRate() > 0) {
                if (tracks[i].getPosition() >= tracks[i].getRangeEnd()) {
                    if (looping) {
                        DebugLogger.logDebugIfEnabled(this, "Resetting all players");
                        for (int j = 0; j < tracks.length; j++) {
                            seekTrack(j, tracks[j].getRangeStart());
                        }
                        break;
                    } else {
                        DebugLogger.logDebugIfEnabled(this, "Resetting Player %d", i);
                        seekTrack(i, tracks[i].getRangeStart());
                    }
                }
            } else if (getRate() < 0) {
                if (tracks[i].getPosition() <= tracks[i].getRangeStart()) {
                    if (looping) {
                        DebugLogger.logDebugIfEnabled(this, "Resetting all players");
                        for (int j = 0; j < tracks.length; j++) {
                            seekTrack(j, tracks[j].getRangeEnd());
                        }
                        break;
                    } else {
                        DebugLogger.logDebugIfEnabled(this, "Resetting Player %d", i);
                        seekTrack(i, tracks[i].getRangeEnd());
                    }
                }
            }
        }

        // Each track's start position becomes its offset, and RenderThread adds clock time to it.
        // A track at 2000 with the clock at 500 is placed at 2500.
        for (int i = 0; i < getTrackCount(); i++) {
            tracks[i].setTimeOffset(tracks[i].getPosition());
        }

        // Reset before start, so clock time counts from this play.
        clock.reset();
        clock.start();
        playing = true;
        // renderThread is created by initialize(), so play() requires a prior initialize(). This
        // wakes the thread from its wait.
        synchronized (renderThread) {
            renderThread.notify();
        }
        for (PlaybackListener listener : listeners) {
            listener.onStart();
        }
    }

    public synchronized void pause() {
        // The clock keeps running. RenderThread sees playing false and goes back to waiting.
        playing = false;
        for (PlaybackListener listener : listeners) {
            listener.onStop();
        }
    }

    public synchronized void togglePlayback() {
        if (playing) {
            pause();
        } else {
            play();
        }
    }


    public synchronized boolean isPlaying() {
        return playing;
    }

    /**
     * Listeners are told the rate even when it did not change.
     */
    public synchronized void setRate(double rate) {
        if (isPlaying()) {
            clock.stop();
            clock.setRate(rate);
            clock.start();
        } else {
            clock.setRate(rate);
        }
        for (PlaybackListener listener : listeners) {
            listener.onRateChanged(rate);
        }
    }

    public synchronized double getRate() {
        return clock.getRate();
    }

    public synchronized long getTime() {
        return clock.getTime();
    }

    private void requestRedraw() {
        // In continuous mode the view redraws on its own, so a request is only needed when dirty.
        if (view != null && view.getRenderMode() == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
            view.requestRender();
        }
    }

    /**
     * Sets if frames should be drawn automatically.
     */
    public synchronized void setAutoRender(boolean autoRender) {
        this.autoRender = autoRender;
        if (autoRender) {
            // Make every track pick up its latest frame.
            for (int i = 0; i < getTrackCount(); i++) {
                getTrackRenderer(i).setFrameAvailable(true);
            }
            requestRedraw();
        }
    }

    /**
     * Maps the zoom window to a GL translation. With scale 2, left 0 and top 0, the center is
     * (0.25, 0.25), giving translation (-0.5, 0.5). A centered window gives (0, 0).
     */
    public synchronized void applyZoom(int track, ZoomEvent event) {
        // Compute the center of the zoom window
        // Apply the new translation.
        float centerx = event.x + (0.5f / event.scale);
        float centery = event.y + (0.5f / event.scale);

        tracks[track].setScale(event.scale);
        tracks[track].setTranslation(-2.0f * (0.5f - centerx), 2.0f * (0.5f - centery));
        requestRedraw();
    }

    /**
     * Initialize sets up player instances.
     * Listeners are told of a failure through onError().
     */
    public synchronized void initialize() {
        // Only sources added before this call become tracks.
        int trackCount = sources.size();
        DebugLogger.logDebug(this, "Initializing %d Renderers", trackCount);
        this.tracks = new TrackRenderer[trackCount];

        try {
            for (int i = 0; i < this.tracks.length; i++) {
                Uri uri = sources.get(i);

                DebugLogger.logDebug(this, "Initializing Renderer: %s", uri);

                TextureRenderer mediaRenderer = new TextureRenderer();
                TrackRenderer trackRenderer = null;
                Bundle trackBundle = null;
                int position = 0;

                // Restore our position if needed (e.g. we've previously been initialized).
                if (savedState != null) {
                    // The same "track_" key that buildState() writes.
                    trackBundle = savedState.getBundle("track_" + i);
                    if (trackBundle != null) {
                        position = trackBundle.getInt("position", 0);
                    }
                }

                // Create the track.
                Track track = TrackFactory.createTrack(context, uri, mediaRenderer.getSurface(), position);

                // Create the trackRenderer for the compositor to interact with.
                trackRenderer = new TrackRenderer(view, mediaRenderer, track);

                tracks[i] = trackRenderer;
                mediaRenderer.getTransform().setRotation(track.getRotation());
            }

            // Set before the render thread starts, since its loop ends as soon as isRunning() is
            // false.
            stopped = false;

            // Restore each renderer's scaling parameters...
            if (savedState != null) {
                restoreState(savedState);
                // The saved state is used once. Later saveState() calls build fresh state while
                // running.
                savedState = null;
            }

            // Establish view bindings.
            for (PlaybackListener listener : listeners) {
                listener.attach(this);
            }

            // Start the render thread (for continous play).
            renderThread = new RenderThread(this);
            renderThread.start();

        } catch(Exception e) {
            // On any failure the track count becomes 0, and listeners learn of it only through
            // onError().
            for (TrackRenderer created : tracks) {
                if (created != null) {
                    try {
                        created.release();
                    } catch(Exception releaseError) {
                        DebugLogger.logErrorWithThrowable(this, releaseError, "Exception while releasing track");
                    }
                }
            }
            tracks = new TrackRenderer[0];
            for (PlaybackListener listener : listeners) {
                listener.onError(e);
            }
        }
    }

    /**
     * Adds a source for initialization (e.g. this is required for onSurfaceCreated
     * to know how many renderers to create).
     */
    public synchronized void addSource(Uri uri) {
        this.sources.add(uri);
    }

    private int getSourceCount() {
        return sources.size();
    }

    /**
     * Splits the view by source count. With 3 sources side by side and w = 900, track 1 gets [300,
     * 600]. Remainder pixels go unused: 1000 / 3 leaves the last track ending at 999. Stacked,
     * track 0 gets the range with the largest y values.
     */
    private Rect computeViewport(int id, int w, int h) {
        Rect viewport = null;
        // Split the view among the tracks unless blending or showing a single track.
        if (!blendEnabled && getSourceCount() != 1 && soloTrack == null) {
            if (this.orientation == 0) {
                int slotSize = w / getSourceCount();
                viewport = new Rect(slotSize * id, 0, slotSize * (id + 1), h);
            } else {
                int slotSize = h / getSourceCount();
                viewport = new Rect(0, h - slotSize * (id+1), w, h - slotSize * id);
            }
        } else {
            viewport = new Rect(0, 0, w, h);
        }
        return viewport;
    }

    public synchronized Track getTrack(int index) {
        return tracks[index].getTrack();
    }

    public synchronized TrackRenderer getTrackRenderer(int index) {
        return tracks[index];
    }

    public synchronized TrackRenderer[] getTrackRenderers() {
        // Returns the live array, not a copy. RenderThread iterates it without holding this lock,
        // and later replacements of the field do not affect a caller's reference.
        return tracks;
    }

    public synchronized int getTrackCount() {
        return tracks.length;
    }

    public synchronized void setTrackEnabled(int index, boolean enabled) {
        tracks[index].setEnabled(enabled);
    }

    public synchronized TextureRenderer getMediaRenderer(int index) {
        return tracks[index].getMediaRenderer();
    }

    /**
     * State is captured before the tracks are released, so initialize() can restore positions next
     * time.
     */
    private void shutdownTracks() {
        // Save State
        DebugLogger.logDebug(this, "Shuttting Down Renderers");
        savedState = buildState();

        // Request thread to shutdown.
        stopped = true;

        // Shutdown thread and release renderers
        if (renderThread != null) {
            synchronized (renderThread) {
                // Wakes the thread if it is waiting so it can see stopped and exit.
                renderThread.notify();
            }

            try {
                // The wait is bounded, so release() holds this lock for about a second at most
                // while the thread exits.
                renderThread.join(1000);
            } catch (InterruptedException e) {
                ToastUtils.showNothing(context, "join failed: %s", e.getMessage());
                e.printStackTrace();
            }
        }

        // Releasing a track may fail; log it and go on with the others.
        for (TrackRenderer track : this.tracks) {
            if (track != null) {
                try {
                    track.release();
                } catch(Exception e) {
                    DebugLogger.logErrorWithThrowable(this, e, "Exception while releasing track");
                }
            }
        }

        // Afterwards getTrackCount() is 0 and getTrackPosition() returns 0.
        tracks = new TrackRenderer[0];
    }

    /** Shuts down the GL environment. */
    public synchronized void release() {
        // Shut down all the tracks.
        shutdownTracks();

        // Release all the listeners.
        for (PlaybackListener listener : listeners) {
            listener.onRelease();
        }
    }

    public synchronized boolean isRunning() {
        return !stopped;
    }

    public synchronized void resize(int w, int h) {
        // Kept so draw() can redo the layout when layoutPending is set.
        this.width = w;
        this.height = h;
        DebugLogger.logDebugIfEnabled(this, "onSurfaceChanged: %d, %d", w, h);
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i] != null) {
                tracks[i].applyViewport(computeViewport(i, w, h));
            }
        }

        for (PlaybackListener listener : listeners) {
            listener.onSizeChanged(w, h);
        }

        requestRedraw();
    }

    public synchronized void draw(boolean swap) {
        if (swap) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }

        // A layout requested by setSoloTrack() is applied here, on the drawing pass.
        if (layoutPending) {
            resize(width, height);
            layoutPending = false;
        }

        // Iterates by track count, so only tracks that exist are drawn.
        for (int i = 0; i < tracks.length; i++) {
            if (blendEnabled) {
                if (i == 0) {
                    GLES20.glDisable(GLES20.GL_BLEND);
                } else {
                    GLES20.glEnable(GLES20.GL_BLEND);
                    // Each blended track is mixed 50/50 with what is already drawn. With 3 tracks
                    // the final weights are 0.25, 0.25 and 0.5.
                    GLES20.glBlendFunc(GLES20.GL_CONSTANT_ALPHA, GLES20.GL_CONSTANT_ALPHA);
                    GLES20.glBlendColor(1.0f, 1.0f, 1.0f, 0.5f);
                }
            }
            // With a solo track, only that track latches and draws.
            if (soloTrack == null || soloTrack == i) {
                tracks[i].updateFrame();
            }
        }
    }

    public void redraw() {
        // Draws even when autoRender is off or the renderer is stopped.
        draw(true);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // With autoRender off, frames appear only through redraw().
        if (autoRender && isRunning()) {
            draw(true);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        resize(w, h);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Tracks are rebuilt each time the GL surface is created, restoring positions from
        // savedState.
        initialize();
    }
}
