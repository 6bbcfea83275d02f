/*
 * Steps PlaybackClock through start, stop, rate changes and reset on Robolectric's controlled
 * system clock. Each assertion is exact arithmetic on the milliseconds advanced.
 */
package com.evvalor.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackClockTest {

    @Test
    public void playbackTimeFollowsTheRateWhileWallTimeDoesNot() {
        PlaybackClock clock = new PlaybackClock();
        clock.start();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertEquals(1000, clock.getTime());

        // Twice as fast for half a second, as PlaybackRenderer changes the rate while playing.
        clock.stop();
        clock.setRate(2.0);
        clock.start();
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        // 1000 ms at rate 1 plus 500 ms at rate 2 gives 2000 ms of playback time, while the
        // elapsed wall time is 1000 + 500 = 1500.
        assertEquals(2000, clock.getTime());
        assertEquals(1500, clock.getElapsed());

        // Stopped, it keeps its time; backwards, it runs down.
        clock.stop();
        ShadowSystemClock.advanceBy(Duration.ofMillis(700));
        assertEquals(2000, clock.getTime());
        clock.setRate(-1.0);
        clock.start();
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        // Rate -1 for 400 ms takes 2000 down to 1600; the 700 ms spent stopped adds nothing.
        assertEquals(1600, clock.getTime());

        clock.reset();
        assertFalse(clock.isRunning());
        assertEquals(0, clock.getTime());
    }
}
