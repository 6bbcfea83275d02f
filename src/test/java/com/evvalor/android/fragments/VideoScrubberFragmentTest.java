/*
 * Checks that the scrub fragment's wheel moves the play position and forwards each scrub to its
 * host. Host is a bare activity whose container view, with id 1, receives the fragment. It records
 * the last progress it heard and whether scrubbing stopped. Stepping the wheel and seeking both
 * change the position the fragment reports.
 */
package com.evvalor.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.widget.ScrubWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoScrubberFragmentTest {

    /** A screen that hears the scrubs, as the trim and GIF screens do. */
    public static class Host extends FragmentActivity implements ScrubWheel.OnScrubListener {
        /**
         * Starts at -1, so a scrub that reports 0 can still be told apart from no scrub at all.
         */
        int heard = -1;
        boolean stopped;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The AppCompat theme is applied before super.onCreate, so the fragment's views later
            // find AppCompat attributes.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(1);
            setContentView(container);
        }

        @Override
        public void onScrub(ScrubWheel scrubWheel, int currentProgress, int maxProgress) {
            heard = currentProgress;
        }

        @Override
        public void onScrubStopped() {
            stopped = true;
        }
    }

    @Test
    public void turningTheWheelMovesThePositionAndTellsTheScreen() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        VideoScrubberFragment scrubber = new VideoScrubberFragment();
        host.getSupportFragmentManager().beginTransaction().add(1, scrubber).commitNow();

        // With a maximum of 10000, three steps give 99, and the host's listener hears the same
        // value the fragment reports.
        scrubber.getScrubWheel().setMax(10000);
        scrubber.getScrubWheel().step(3);
        assertEquals(99, scrubber.getCurrentPosition());
        assertEquals(99, host.heard);

        // With no video open yet, a seek moves the position but draws no frame.
        assertFalse(scrubber.seekTo(2000));
        assertEquals(2000, scrubber.getCurrentPosition());
        // Calling the fragment's own stop handler must reach the host's onScrubStopped.
        scrubber.onScrubStopped();
        assertTrue(host.stopped);
    }
}
