/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer;

/**
 * Renders one kind of media. The player moves it through prepare, enable, start, stop, disable
 * and release, and calls doSomeWork repeatedly while it is enabled.
 */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    protected static final int STATE_RELEASED = -1;
    protected static final int STATE_UNPREPARED = 0;
    protected static final int STATE_PREPARED = 1;
    protected static final int STATE_ENABLED = 2;
    protected static final int STATE_STARTED = 3;

    public static final long UNKNOWN_TIME_US = -1;
    public static final long END_OF_TRACK_US = -3;

    private int state;

    protected MediaClock getMediaClock() {
        return null;
    }

    protected final int getState() {
        return state;
    }

    final int prepare(long positionUs) throws ExoPlaybackException {
        if (state == STATE_UNPREPARED && doPrepare(positionUs)) {
            state = STATE_PREPARED;
        }
        return state;
    }

    protected abstract boolean doPrepare(long positionUs) throws ExoPlaybackException;

    protected abstract int getTrackCount();

    protected abstract MediaFormat getFormat(int track);

    /**
     * These transition methods set the state without checking the current one, whereas the library
     * asserts the expected prior state before each move: for example, enable requires prepared,
     * and stop requires started.
     */
    final void enable(int track, long positionUs, boolean joining) throws ExoPlaybackException {
        state = STATE_ENABLED;
        onEnabled(track, positionUs, joining);
    }

    protected void onEnabled(int track, long positionUs, boolean joining) throws ExoPlaybackException {
    }

    final void start() throws ExoPlaybackException {
        state = STATE_STARTED;
        onStarted();
    }

    protected void onStarted() {
    }

    final void stop() throws ExoPlaybackException {
        state = STATE_ENABLED;
        onStopped();
    }

    protected void onStopped() {
    }

    final void disable() throws ExoPlaybackException {
        state = STATE_PREPARED;
        onDisabled();
    }

    protected void onDisabled() throws ExoPlaybackException {
    }

    final void release() throws ExoPlaybackException {
        state = STATE_RELEASED;
        onReleased();
    }

    protected void onReleased() {
    }

    protected abstract void doSomeWork(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException;

    protected abstract boolean isEnded();

    protected abstract boolean isReady();

    protected abstract void seekTo(long positionUs) throws ExoPlaybackException;

    protected abstract long getDurationUs();

    protected abstract long getBufferedPositionUs();

    @Override
    public void handleMessage(int what, Object object) throws ExoPlaybackException {
    }
}
