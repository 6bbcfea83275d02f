package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Choreographer;
import android.view.Display;
import android.view.WindowManager;

/*
    Adjusts frame release times: once enough frames have been seen, release times are smoothed
    against the frame presentation times, and when vsync times are available they are snapped
    to the nearest vsync, slightly ahead of it.
 */
public final class VideoFrameReleaseTimeHelper {

    // Whether vsync snapping is enabled.
    private final boolean vsyncEnabled;
    private final ChoreographerOwner choreographerOwner;
    // Duration of one vsync period in nanoseconds.
    private final long vsyncDurationNs;
    // Offset subtracted from the snapped vsync time, 80% of a vsync period.
    private final long vsyncOffsetNs;
    // Whether a sync point is currently held.
    private boolean haveSync;
    // Number of distinct frames seen since the last sync.
    private long frameCount;
    // Presentation time of the sync frame, in nanoseconds.
    private long syncFramePresentationTimeNs;
    // Release time of the sync frame, in nanoseconds.
    private long syncReleaseTimeNs;
    // Adjusted time of the previous distinct frame.
    private long previousAdjustedFrameTimeNs;
    // Adjusted time of the latest frame.
    private long lastAdjustedFrameTimeNs;
    // Presentation time of the latest frame, in microseconds.
    private long lastFramePresentationTimeUs;

    public VideoFrameReleaseTimeHelper() {
        this(-1f, false);
    }

    public VideoFrameReleaseTimeHelper(Context context) {
        this(getDefaultDisplayRefreshRate(context), true);
    }

    private static float getDefaultDisplayRefreshRate(Context context) {
        WindowManager service = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = service.getDefaultDisplay();
        return defaultDisplay.getRefreshRate();
    }

    private VideoFrameReleaseTimeHelper(float refreshRate, boolean enabled) {
        this.vsyncEnabled = enabled;
        if (this.vsyncEnabled) {
            this.choreographerOwner = ChoreographerOwner.getInstance();
            this.vsyncDurationNs = (long) (1e9 / refreshRate);
            this.vsyncOffsetNs = vsyncDurationNs * 80 / 100;
        } else {
            this.choreographerOwner = null;
            this.vsyncDurationNs = -1;
            this.vsyncOffsetNs = -1;
        }
    }


    public void enable() {
        haveSync = false;

        if (vsyncEnabled) {
            choreographerOwner.addObserver();
        }
    }

    public void disable() {
        if (vsyncEnabled) {
            choreographerOwner.removeObserver();
        }
    }


    public long adjustReleaseTime(long framePresentationTimeUs, long releaseTimeNs) {


        long adjustedReleaseTimeNs = releaseTimeNs;
        long framePresentationTimeNs = framePresentationTimeUs * 1000;
        long adjustedFrameTimeNs = framePresentationTimeNs;


        if (haveSync) {
            if (framePresentationTimeUs != lastFramePresentationTimeUs) {
                frameCount++;
                previousAdjustedFrameTimeNs = lastAdjustedFrameTimeNs;
            }

            if (frameCount >= 6) {
                long averageFrameDurationNs = (framePresentationTimeNs - syncFramePresentationTimeNs) / frameCount;
                adjustedFrameTimeNs = previousAdjustedFrameTimeNs + averageFrameDurationNs;
                if (isDriftFromSyncExcessive(adjustedFrameTimeNs, adjustedReleaseTimeNs)) {
                    haveSync = false;
                    adjustedFrameTimeNs = framePresentationTimeNs;
                } else {
                    adjustedReleaseTimeNs = syncReleaseTimeNs + adjustedFrameTimeNs - syncFramePresentationTimeNs;
                }
            } else {
                // We're synced but haven't waited the required number of frames to apply an adjustment.
                // Check for discontinuities.
                if (isDriftFromSyncExcessive(framePresentationTimeNs, adjustedReleaseTimeNs)) {
                    haveSync = false;
                }
            }
        }

        if (!haveSync) {
            // This is the first sample, or discontinuity, or we're out of sync. Reset.
            syncFramePresentationTimeNs = framePresentationTimeNs;
            syncReleaseTimeNs = adjustedReleaseTimeNs;
            frameCount = 0;
            haveSync = true;
            this.onSynced();
        }

        this.lastFramePresentationTimeUs = framePresentationTimeUs;
        this.lastAdjustedFrameTimeNs = adjustedFrameTimeNs;


        if (choreographerOwner != null && choreographerOwner.sampledVsyncTimeNs != 0) {
            // Snap the release time to the nearest vsync and release slightly ahead of it.
            long snappedTimeNs = closestVsync(adjustedReleaseTimeNs, choreographerOwner.sampledVsyncTimeNs, vsyncDurationNs);
            return snappedTimeNs - vsyncOffsetNs;
        }

        return adjustedReleaseTimeNs;
    }

    /**
     * Checks whether the release time has drifted from the adjusted time by more than 20 ms
     * since the last sync.
     *
     * @param frameTimeNs   The adjusted frame time.
     * @param releaseTimeNs The release time.
     * @return True if the drift is too large.
     */
    private boolean isDriftFromSyncExcessive(long frameTimeNs, long releaseTimeNs) {
        long elapsedFrameTimeNs = frameTimeNs - syncFramePresentationTimeNs;
        long elapsedReleaseTimeNs = releaseTimeNs - syncReleaseTimeNs;
        return Math.abs(elapsedReleaseTimeNs - elapsedFrameTimeNs) > 20000000; // 20 ms
    }

    /**
     * Returns whichever of the two times {@code base + n * duration} surrounding {@code value}
     * is nearest to it, the earlier one on a tie.
     */
    private static long closestVsync(long value, long base, long duration) {
        long laterVsyncNs = base + (value - base) / duration * duration;
        long earlierVsyncNs;
        if (value <= laterVsyncNs) {
            earlierVsyncNs = laterVsyncNs - duration;
        } else {
            earlierVsyncNs = laterVsyncNs;
            laterVsyncNs = laterVsyncNs + duration;
        }
        return laterVsyncNs - value >= value - earlierVsyncNs ? earlierVsyncNs : laterVsyncNs;
    }

    // Called whenever the sync point is reset.
    protected void onSynced() {
        // Do nothing.
    }


    private static final class ChoreographerOwner implements Handler.Callback, Choreographer.FrameCallback {

        private static final ChoreographerOwner INSTANCE = new ChoreographerOwner();

        private final HandlerThread handlerThread;
        private final Handler handler;

        // Time of the latest vsync in nanoseconds, 0 while no client holds the callback.
        public volatile long sampledVsyncTimeNs;

        private Choreographer choreographer;
        // Number of clients currently holding the frame callback.
        private int observerCount;

        public static ChoreographerOwner getInstance() {
            return INSTANCE;
        }

        private ChoreographerOwner() {
            handlerThread = new HandlerThread("ChoreographerOwner:Handler");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), this);
            handler.sendEmptyMessage(0);
        }

        public void addObserver() {
            handler.sendEmptyMessage(1);
        }

        public void removeObserver() {
            handler.sendEmptyMessage(2);
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            sampledVsyncTimeNs = frameTimeNanos;
            choreographer.postFrameCallbackDelayed(this, 500);
        }

        // Messages: 0 initializes, 1 acquires and 2 releases the frame callback.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    createChoreographerInstance();
                    return true;
                case 1:
                    addObserverInternal();
                    return true;
                case 2:
                    removeObserverInternal();
                    return true;
                default:
                    return false;
            }
        }

        private void createChoreographerInstance() {
            this.choreographer = Choreographer.getInstance();
        }

        private void addObserverInternal() {
            observerCount++;
            if (observerCount == 1) {
                choreographer.postFrameCallback(this);
            }
        }

        private void removeObserverInternal() {
            observerCount--;
            if (observerCount == 0) {
                choreographer.removeFrameCallback(this);
                sampledVsyncTimeNs = 0;
            }
        }
    }
}
