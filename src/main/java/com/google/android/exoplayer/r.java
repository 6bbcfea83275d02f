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
public final class r {

    // Whether vsync snapping is enabled.
    private final boolean b;
    private final ChoreographerOwner a;
    // Duration of one vsync period in nanoseconds.
    private final long c;
    // Offset subtracted from the snapped vsync time, 80% of a vsync period.
    private final long d;
    // Whether a sync point is currently held.
    private boolean h;
    // Number of distinct frames seen since the last sync.
    private long k;
    // Presentation time of the sync frame, in nanoseconds.
    private long j;
    // Release time of the sync frame, in nanoseconds.
    private long i;
    // Adjusted time of the previous distinct frame.
    private long f;
    // Adjusted time of the latest frame.
    private long g;
    // Presentation time of the latest frame, in microseconds.
    private long e;

    public r() {
        this(-1f, false);
    }

    public r(Context context) {
        this(a(context), true);
    }

    private static float a(Context context) {
        WindowManager service = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = service.getDefaultDisplay();
        return defaultDisplay.getRefreshRate();
    }

    private r(float refreshRate, boolean enabled) {
        this.b = enabled;
        if (this.b) {
            this.a = ChoreographerOwner.a();
            this.c = (long) (1e9 / refreshRate);
            this.d = c * 80 / 100;
        } else {
            this.a = null;
            this.c = -1;
            this.d = -1;
        }
    }


    public void a() {
        h = false;

        if (b) {
            a.b();
        }
    }

    public void b() {
        if (b) {
            a.c();
        }
    }


    public long a(long inputUs, long releaseTimeNs) {


        long nowUs = releaseTimeNs;
        long inputTimeUs = inputUs * 1000;
        long outputUs = inputTimeUs;


        if (h) {
            if (inputUs != e) {
                k++;
                f = g;
            }

            if (k >= 6) {
                long averageTimeBetweenSampleTimesUs = (inputTimeUs - j) / k;
                outputUs = f + averageTimeBetweenSampleTimesUs;
                if (b(outputUs, nowUs)) {
                    h = false;
                    outputUs = inputTimeUs;
                } else {
                    nowUs = i + outputUs - j;
                }
            } else {
                // We're synced but haven't waited the required number of frames to apply an adjustment.
                // Check for discontinuities.
                if (b(inputTimeUs, nowUs)) {
                    h = false;
                }
            }
        }

        if (!h) {
            // This is the first sample, or discontinuity, or we're out of sync. Reset.
            j = inputTimeUs;
            i = nowUs;
            k = 0;
            h = true;
            this.c();
        }

        this.e = inputUs;
        this.g = outputUs;


        if (a != null && a.a != 0) {
            // Snap the release time to the nearest vsync and release slightly ahead of it.
            long adjustedFrameTimeNs = a(nowUs, a.a, c);
            return adjustedFrameTimeNs - d;
        }

        return nowUs;
    }

    /**
     * Checks whether the release time has drifted from the adjusted time by more than 20 ms
     * since the last sync.
     *
     * @param timeUs The adjusted frame time.
     * @param nowUs  The release time.
     * @return True if the drift is too large.
     */
    private boolean b(long timeUs, long nowUs) {
        long elapsedSinceBaseTimeUs = timeUs - j;
        long elapsedSinceBaseInputUs = nowUs - i;
        return Math.abs(elapsedSinceBaseInputUs - elapsedSinceBaseTimeUs) > 20000000; // 20 ms
    }

    /**
     * Returns whichever of the two times {@code base + n * duration} surrounding {@code value}
     * is nearest to it, the earlier one on a tie.
     */
    private static long a(long value, long base, long duration) {
        long beta = base + (value - base) / duration * duration;
        long alpha;
        if (value <= beta) {
            alpha = beta - duration;
        } else {
            alpha = beta;
            beta = beta + duration;
        }
        return beta - value >= value - alpha ? alpha : beta;
    }

    // Called whenever the sync point is reset.
    protected void c() {
        // Do nothing.
    }


    private static final class ChoreographerOwner implements Handler.Callback, Choreographer.FrameCallback {

        private static final ChoreographerOwner b = new ChoreographerOwner();

        private final HandlerThread d;
        private final Handler c;

        // Time of the latest vsync in nanoseconds, 0 while no client holds the callback.
        public volatile long a;

        private Choreographer e;
        // Number of clients currently holding the frame callback.
        private int f;

        public static ChoreographerOwner a() {
            return b;
        }

        private ChoreographerOwner() {
            d = new HandlerThread("ChoreographerOwner:Handler");
            d.start();
            c = new Handler(d.getLooper(), this);
            c.sendEmptyMessage(0);
        }

        public void b() {
            c.sendEmptyMessage(1);
        }

        public void c() {
            c.sendEmptyMessage(2);
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            a = frameTimeNanos;
            e.postFrameCallbackDelayed(this, 500);
        }

        // Messages: 0 initializes, 1 acquires and 2 releases the frame callback.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    d();
                    return true;
                case 1:
                    e();
                    return true;
                case 2:
                    f();
                    return true;
                default:
                    return false;
            }
        }

        private void d() {
            this.e = Choreographer.getInstance();
        }

        private void e() {
            f++;
            if (f == 1) {
                e.postFrameCallback(this);
            }
        }

        private void f() {
            f--;
            if (f == 0) {
                e.removeFrameCallback(this);
                a = 0;
            }
        }
    }
}
