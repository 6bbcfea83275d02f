package com.evvalor.android.video;

import android.os.SystemClock;

import com.evvalor.utilities.TimeProvider;

/**
 * A stopwatch for playback. While running, the playback time moves at the rate (1 is real time,
 * 2 is twice as fast, -1 runs backwards); the elapsed time is the plain wall time it has run.
 * Both are in milliseconds and keep their value while stopped.
 */
public class PlaybackClock implements TimeProvider {
    private double rate = 1.0;
    /** Playback time gathered over the runs that have ended. */
    private double time;
    /** Wall time gathered over the runs that have ended. */
    private long elapsed;
    /** Wall clock at the start of the current run. */
    private long runStart;
    private boolean running;

    /**
     * Changing the rate of a running clock would rescale the time it already ran; stop it first,
     * as PlaybackRenderer does.
     */
    public synchronized void setRate(double rate) {
        this.rate = rate;
    }

    public synchronized double getRate() {
        return rate;
    }

    /** Stops the clock and sets both times back to 0. The rate stays. */
    public synchronized void reset() {
        running = false;
        time = 0;
        elapsed = 0;
    }

    /** Starting a running clock does nothing. */
    public synchronized void start() {
        if (!running) {
            runStart = now();
            running = true;
        }
    }

    /** Stopping a stopped clock does nothing. */
    public synchronized void stop() {
        if (running) {
            long run = now() - runStart;
            time += run * rate;
            elapsed += run;
            running = false;
        }
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized boolean isStarted() {
        return running;
    }

    /** The playback time in milliseconds, e.g. 2000 after one second at rate 2. */
    @Override
    public synchronized long getTime() {
        double current = time;
        if (running) {
            current += (now() - runStart) * rate;
        }
        return (long) current;
    }

    /** The wall time in milliseconds that the clock has run since the last reset. */
    public synchronized long getElapsed() {
        return running ? elapsed + (now() - runStart) : elapsed;
    }

    /**
     * Puts the clock at the given wall time, e.g. to follow a recorder that started earlier. The
     * playback time follows at the current rate.
     */
    public synchronized void setElapsed(long elapsed) {
        this.elapsed = elapsed;
        this.time = elapsed * rate;
        if (running) {
            runStart = now();
        }
    }

    /** Moves both times forward by the given milliseconds, running or not. */
    public synchronized void advance(int millis) {
        time += millis * rate;
        elapsed += millis;
    }

    private static long now() {
        return SystemClock.elapsedRealtime();
    }
}
