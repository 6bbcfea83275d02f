package com.evvalor.utilities;

import android.os.CountDownTimer;

/**
 * Wraps a CountDownTimer so it can be paused with cancel() and resumed with start2(),
 * continuing from getMillisLeft().
 */

/* NOTE: onTick calls onTick2() and onFinish calls onFinish2(), after the anonymous
 *       CountDownTimer has stored the remaining time.
 */


public abstract class CountDownHelper {

    /**
     * Updated only on ticks, so after cancel() start2() resumes from the last tick, not from the
     * exact moment of cancelling. onFinish leaves it at the last ticked value.
     */
    private long millisLeft;
    /**
     * Only stored and returned; the countdown itself runs from millisLeft.
     */
    private long totalMillis;
    private long intervalMillis;
    private CountDownTimer timer;

    public CountDownHelper(long millisLeft, long totalMillis, long intervalMillis) {
        this.totalMillis = totalMillis;
        this.millisLeft = millisLeft;
        this.intervalMillis = intervalMillis;
    }

    /**
     * Creates a new instance of CountDownTimer.
     * @param millisInFuture The total time until the timer finishes.
     * @param countDownInterval The rate that onTick will be called.
     * @return The anonymous instance of CountDownTimer.
     */
    public CountDownTimer createTimer(long millisInFuture, long countDownInterval) {
        return new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Stored before the callback, so onTick2 already sees the new getMillisLeft().
                millisLeft = millisUntilFinished;
                CountDownHelper.this.onTick2(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                CountDownHelper.this.onFinish2();
            }
        };
    }

    public long getMillisLeft() {
        return millisLeft;
    }

    public long getTotalMillis() {
        return totalMillis;
    }

    // Start a new timer from the remaining time.
    public void start2() {
        // Each call creates a new CountDownTimer. Calling start2() while a timer runs leaves the
        // old one running as well.
        timer = createTimer(millisLeft, intervalMillis);
        timer.start();
    }

    public void cancel() {
        // timer is null until start2() has run, so calling cancel() before that throws
        // NullPointerException.
        timer.cancel();
    }

    /**
     * See documentation from CountDownTimer.onTick().
     */
    public abstract void onTick2(long millisUntilFinished);

    /**
     * See documentation from CountDownTimer.onFinish(). Only called after the timer reaches 0,
     * not on calls to cancel().
     */
    public abstract void onFinish2();
}
