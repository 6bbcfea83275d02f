/*
 * Drives ScrubWheel with synthetic touch events and step() calls and records every callback, each
 * progress value and -1 for a stop. The drag and the steps show that progress moves in steps of 33
 * out of a maximum of 1000, clamps at 0 by default, and wraps to the top when looping is on.
 */
package com.evvalor.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrubWheelTest {

    @Test
    public void draggingStepsFrameByFrameAndLoopingWraps() {
        ScrubWheel wheel = new ScrubWheel(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(wheel);
        // With a maximum of 1000, one step is 33, as the values below show.
        wheel.setMax(1000);
        List<Integer> positions = new ArrayList<>();
        wheel.setOnScrubListener(new ScrubWheel.OnScrubListener() {
            @Override
            public void onScrub(ScrubWheel scrubWheel, int currentProgress, int maxProgress) {
                positions.add(currentProgress);
            }

            @Override
            public void onScrubStopped() {
                positions.add(-1);
            }
        });

        long down = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // A 12-pixel drag to the right gives two steps (66); moving back to 6 pixels gives one
        // (33).
        wheel.onTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 112, 10, 0));
        wheel.onTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 106, 10, 0));
        wheel.onTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 106, 10, 0));
        // Lifting the finger ends with onScrubStopped, recorded here as -1.
        assertEquals(List.of(66, 33, -1), positions);

        wheel.step(-5);
        // Going five steps back from 33 would be below zero, so without looping progress stops at
        // 0.
        assertEquals(0, (int) positions.get(positions.size() - 1));
        wheel.setLooping(true);
        wheel.step(-1);
        // With looping on, one step back from 0 wraps to 1000 − 33 = 967.
        assertEquals(967, (int) positions.get(positions.size() - 1));
    }
}
