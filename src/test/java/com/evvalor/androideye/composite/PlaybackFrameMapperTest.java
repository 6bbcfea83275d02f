/*
 * Checks PlaybackFrameMapper, which replays a critique's playback events to map a time in the
 * export onto a footage position and to tell when that frame next changes. Plain JUnit, with no
 * Android runner.
 */
package com.evvalor.androideye.composite;

import static org.junit.Assert.assertEquals;

import com.evvalor.androideye.critique.PlaybackEvent;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class PlaybackFrameMapperTest {

    /**
     * Builds an event from a time, a type, a footage position and a playback rate; the other
     * constructor arguments are fixed at 0 and null.
     */
    private static PlaybackEvent event(long time, int type, long position, double rate) {
        PlaybackEvent event = new PlaybackEvent(time, 0, type, position, null);
        event.rate = rate;
        return event;
    }

    @Test
    public void exportTimesMapOntoTheFootageAsTheCritiquePlayedIt() {
        // Held at 200 until 1000 ms, then played at half speed from 500, then held at 4000 from 5000 ms.
        PlaybackFrameMapper mapper = new PlaybackFrameMapper(8000, Arrays.asList(
            event(0, 2, 200, 1.0), event(1000, 1, 500, 0.5), event(5000, 2, 4000, 1.0)));

        // 600 ms is before the play at 1000, so the hold at 200 shows. 3000 ms is 2000 ms into
        // half-speed play from 500, giving 500 + 2000 × 0.5 = 1500. 7000 ms is after the hold at
        // 5000, giving 4000.
        assertEquals(200, mapper.mapFrame(600));
        assertEquals(1500, mapper.mapFrame(3000));
        assertEquals(4000, mapper.mapFrame(7000));
        // A held frame changes at the next event; while playing every frame changes (-2).
        assertEquals(1000, mapper.nextChangeTime(600));
        assertEquals(-2, mapper.nextChangeTime(3000));
        // No event follows the last hold, so its frame never changes.
        assertEquals(Long.MAX_VALUE, mapper.nextChangeTime(7000));
    }

    @Test
    public void beforeTheFirstEventTheFirstEventsFrameShowsAndNoEventsShowFrameZero() {
        PlaybackFrameMapper mapper = new PlaybackFrameMapper(8000, Collections.singletonList(event(2000, 1, 700, 1.0)));
        // 100 ms is before the only event, at 2000, so that event's position, 700, shows.
        assertEquals(700, mapper.mapFrame(100));
        assertEquals(0, new PlaybackFrameMapper(8000, Collections.<PlaybackEvent>emptyList()).mapFrame(100));
    }
}
