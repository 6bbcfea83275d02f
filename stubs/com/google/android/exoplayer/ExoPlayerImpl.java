/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

/**
 * The player behind ExoPlayer.Factory. Renderers live on a playback thread that prepares them,
 * enables the selected tracks, starts them while playWhenReady is set and calls doSomeWork every
 * 10 ms. Media time comes from the first renderer that offers a MediaClock, else from the
 * elapsed real time while playing. Listeners are told on the thread that made the player.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private static final int WORK_INTERVAL_MS = 10;

    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final Handler eventHandler;
    private final HandlerThread playbackThread;
    private final Handler playbackHandler;
    private final int[] selectedTracks;

    private volatile int playbackState = STATE_IDLE;
    private volatile boolean playWhenReady;
    private volatile long positionUs;
    private volatile long durationUs = TrackRenderer.UNKNOWN_TIME_US;
    private volatile long bufferedPositionUs = TrackRenderer.UNKNOWN_TIME_US;
    private volatile MediaFormat[][] trackFormats = new MediaFormat[0][];

    // Only touched on the playback thread.
    private TrackRenderer[] renderers = new TrackRenderer[0];
    private boolean[] enabled = new boolean[0];
    private boolean started;
    private long clockBaseUs;
    private long clockStartElapsedUs;
    private boolean released;

    /**
     * minBufferMs and minRebufferMs are ignored here. ExoPlayer uses them to decide when enough
     * data is buffered to leave STATE_BUFFERING. This stub goes to STATE_READY as soon as every
     * enabled renderer reports ready or ended.
     */
    ExoPlayerImpl(int rendererCount, int minBufferMs, int minRebufferMs) {
        selectedTracks = new int[rendererCount];
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        eventHandler = new Handler(looper);
        playbackThread = new HandlerThread("ExoPlayerImplInternal:Handler", Process.THREAD_PRIORITY_AUDIO);
        playbackThread.start();
        playbackHandler = new Handler(playbackThread.getLooper());
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(final TrackRenderer... newRenderers) {
        final TrackRenderer[] copy = Arrays.copyOf(newRenderers, newRenderers.length);
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                renderers = copy;
                enabled = new boolean[copy.length];
                setState(STATE_PREPARING);
                doWork();
            }
        });
    }

    @Override
    public int getTrackCount(int rendererIndex) {
        MediaFormat[][] formats = trackFormats;
        return rendererIndex < formats.length && formats[rendererIndex] != null ? formats[rendererIndex].length : 0;
    }

    @Override
    public MediaFormat getTrackFormat(int rendererIndex, int trackIndex) {
        return trackFormats[rendererIndex][trackIndex];
    }

    @Override
    public void setSelectedTrack(final int rendererIndex, final int trackIndex) {
        selectedTracks[rendererIndex] = trackIndex;
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackState != STATE_IDLE && playbackState != STATE_PREPARING) {
                    try {
                        updateEnabled(rendererIndex);
                    } catch (ExoPlaybackException e) {
                        onError(e);
                    }
                }
            }
        });
    }

    @Override
    public int getSelectedTrack(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    @Override
    public void setPlayWhenReady(final boolean newPlayWhenReady) {
        if (playWhenReady == newPlayWhenReady) {
            return;
        }
        playWhenReady = newPlayWhenReady;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(newPlayWhenReady, playbackState);
        }
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    updateStarted();
                } catch (ExoPlaybackException e) {
                    onError(e);
                }
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Listener listener : listeners) {
                            listener.onPlayWhenReadyCommitted();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(final long positionMs) {
        positionUs = positionMs * 1000;
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                // On a seek, ExoPlayer stops the renderers and moves to STATE_BUFFERING. This stub
                // keeps the state and leaves started renderers running, and the next doWork pass
                // sets the state again.
                try {
                    clockBaseUs = positionMs * 1000;
                    clockStartElapsedUs = SystemClock.elapsedRealtime() * 1000;
                    for (int i = 0; i < renderers.length; i++) {
                        if (enabled[i]) {
                            renderers[i].seekTo(positionMs * 1000);
                        }
                    }
                } catch (ExoPlaybackException e) {
                    onError(e);
                }
            }
        });
    }

    @Override
    public void stop() {
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                resetRenderers(false);
                setState(STATE_IDLE);
            }
        });
    }

    @Override
    public void release() {
        final CountDownLatch done = new CountDownLatch(1);
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                resetRenderers(true);
                released = true;
                playbackHandler.removeCallbacksAndMessages(null);
                done.countDown();
            }
        });
        await(done);
        playbackThread.quit();
        eventHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(target, messageType, message);
            }
        });
    }

    @Override
    public void blockingSendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        if (Looper.myLooper() == playbackThread.getLooper()) {
            deliver(target, messageType, message);
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        boolean posted = playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(target, messageType, message);
                done.countDown();
            }
        });
        if (posted) {
            await(done);
        }
    }

    @Override
    public long getDuration() {
        return durationUs == TrackRenderer.UNKNOWN_TIME_US ? UNKNOWN_TIME : durationUs / 1000;
    }

    @Override
    public long getCurrentPosition() {
        return positionUs / 1000;
    }

    @Override
    public long getBufferedPosition() {
        return bufferedPositionUs == TrackRenderer.UNKNOWN_TIME_US ? UNKNOWN_TIME : bufferedPositionUs / 1000;
    }

    private void deliver(ExoPlayerComponent target, int messageType, Object message) {
        if (target == null || released) {
            return;
        }
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            onError(e);
        }
    }

    private final Runnable workRunnable = new Runnable() {
        @Override
        public void run() {
            doWork();
        }
    };

    private void doWork() {
        if (released || renderers.length == 0) {
            return;
        }
        try {
            if (playbackState == STATE_PREPARING) {
                if (!prepareRenderers()) {
                    playbackHandler.postDelayed(workRunnable, WORK_INTERVAL_MS);
                    return;
                }
            }
            long elapsedUs = SystemClock.elapsedRealtime() * 1000;
            updatePosition(elapsedUs);
            boolean allReady = true;
            boolean allEnded = true;
            long buffered = Long.MAX_VALUE;
            for (int i = 0; i < renderers.length; i++) {
                if (!enabled[i]) {
                    continue;
                }
                TrackRenderer renderer = renderers[i];
                renderer.doSomeWork(positionUs, elapsedUs);
                allReady &= renderer.isReady() || renderer.isEnded();
                allEnded &= renderer.isEnded();
                long rendererBuffered = renderer.getBufferedPositionUs();
                if (rendererBuffered >= 0) {
                    buffered = Math.min(buffered, rendererBuffered);
                }
            }
            bufferedPositionUs = buffered == Long.MAX_VALUE ? TrackRenderer.UNKNOWN_TIME_US : buffered;
            if (allEnded && anyEnabled()) {
                setState(STATE_ENDED);
            } else if (allReady) {
                setState(STATE_READY);
            } else {
                setState(STATE_BUFFERING);
            }
            updateStarted();
        } catch (ExoPlaybackException e) {
            onError(e);
            return;
        } catch (RuntimeException e) {
            onError(new ExoPlaybackException(e));
            return;
        }
        playbackHandler.removeCallbacks(workRunnable);
        // Work is rescheduled every 10 ms in every state, paused included. ExoPlayer's internal
        // loop uses a longer idle interval when it is not playing.
        playbackHandler.postDelayed(workRunnable, WORK_INTERVAL_MS);
    }

    private boolean prepareRenderers() throws ExoPlaybackException {
        boolean allPrepared = true;
        for (TrackRenderer renderer : renderers) {
            if (renderer.getState() == TrackRenderer.STATE_UNPREPARED) {
                allPrepared &= renderer.prepare(positionUs) != TrackRenderer.STATE_UNPREPARED;
            }
        }
        if (!allPrepared) {
            return false;
        }
        MediaFormat[][] formats = new MediaFormat[renderers.length][];
        long duration = 0;
        for (int i = 0; i < renderers.length; i++) {
            TrackRenderer renderer = renderers[i];
            formats[i] = new MediaFormat[renderer.getTrackCount()];
            for (int t = 0; t < formats[i].length; t++) {
                formats[i][t] = renderer.getFormat(t);
            }
            updateEnabled(i);
            long rendererDuration = renderer.getDurationUs();
            if (duration != TrackRenderer.UNKNOWN_TIME_US) {
                duration = rendererDuration == TrackRenderer.UNKNOWN_TIME_US
                        ? TrackRenderer.UNKNOWN_TIME_US : Math.max(duration, rendererDuration);
            }
        }
        trackFormats = formats;
        durationUs = duration;
        setState(STATE_BUFFERING);
        return true;
    }

    private void updateEnabled(int i) throws ExoPlaybackException {
        TrackRenderer renderer = renderers[i];
        int track = selectedTracks[i];
        boolean shouldEnable = track >= 0 && track < renderer.getTrackCount();
        if (enabled[i] && !shouldEnable) {
            if (renderer.getState() == TrackRenderer.STATE_STARTED) {
                renderer.stop();
            }
            renderer.disable();
            enabled[i] = false;
        } else if (!enabled[i] && shouldEnable) {
            renderer.enable(track, positionUs, false);
            enabled[i] = true;
            if (started) {
                renderer.start();
            }
        }
    }

    private void updateStarted() throws ExoPlaybackException {
        boolean shouldStart = playWhenReady && (playbackState == STATE_READY || playbackState == STATE_BUFFERING);
        if (shouldStart == started) {
            return;
        }
        started = shouldStart;
        clockBaseUs = positionUs;
        clockStartElapsedUs = SystemClock.elapsedRealtime() * 1000;
        for (int i = 0; i < renderers.length; i++) {
            if (!enabled[i]) {
                continue;
            }
            if (started && renderers[i].getState() == TrackRenderer.STATE_ENABLED) {
                renderers[i].start();
            } else if (!started && renderers[i].getState() == TrackRenderer.STATE_STARTED) {
                renderers[i].stop();
            }
        }
    }

    private void updatePosition(long elapsedUs) {
        for (int i = 0; i < renderers.length; i++) {
            MediaClock clock = enabled[i] ? renderers[i].getMediaClock() : null;
            if (clock != null) {
                positionUs = clock.getPositionUs();
                return;
            }
        }
        if (started) {
            positionUs = clockBaseUs + (elapsedUs - clockStartElapsedUs);
        }
    }

    private boolean anyEnabled() {
        for (boolean e : enabled) {
            if (e) {
                return true;
            }
        }
        return false;
    }

    private void resetRenderers(boolean release) {
        for (int i = 0; i < renderers.length; i++) {
            TrackRenderer renderer = renderers[i];
            try {
                if (renderer.getState() == TrackRenderer.STATE_STARTED) {
                    renderer.stop();
                }
                if (renderer.getState() == TrackRenderer.STATE_ENABLED) {
                    renderer.disable();
                }
                if (release && renderer.getState() != TrackRenderer.STATE_RELEASED) {
                    renderer.release();
                }
            } catch (ExoPlaybackException | RuntimeException e) {
                // Keep resetting the other renderers.
            }
        }
        playbackHandler.removeCallbacks(workRunnable);
        renderers = new TrackRenderer[0];
        enabled = new boolean[0];
        started = false;
    }

    private void setState(final int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        final boolean whenReady = playWhenReady;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(whenReady, state);
                }
            }
        });
    }

    private void onError(final ExoPlaybackException error) {
        resetRenderers(false);
        playbackState = STATE_IDLE;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
