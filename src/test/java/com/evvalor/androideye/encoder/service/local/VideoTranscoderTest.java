/*
 * Unit tests for two static helpers of VideoTranscoder, run without Android: clampRange bounds a
 * requested start and end to the video's duration and rejects an empty span, and fitWithin scales
 * a size into a box turned to the source's orientation.
 */
package com.evvalor.androideye.encoder.service.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evvalor.utilities.Resolution;

import org.junit.Test;

public class VideoTranscoderTest {

    @Test
    public void theTrimmedSpanIsClampedToTheVideoAndMustNotBeEmpty() {
        // A negative start is raised to 0.
        assertSpan(0, 4000, VideoTranscoder.clampRange(-50, 4000, 10000));
        // An end of -1 means up to the video's duration.
        assertSpan(2000, 10000, VideoTranscoder.clampRange(2000, -1, 10000));
        // An end past the duration is cut to 10000.
        assertSpan(2000, 10000, VideoTranscoder.clampRange(2000, 12000, 10000));
        try {
            // Start equal to end is an empty span and throws IllegalArgumentException, with the
            // value in its message.
            VideoTranscoder.clampRange(5000, 5000, 10000);
            fail("an empty span was accepted");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("5000"));
        }
    }

    @Test
    public void largerVideosShrinkIntoTheBoxTurnedToTheirOrientationAndSmallerOnesKeepTheirSize() {
        assertSize(1920, 1080, VideoTranscoder.fitWithin(3840, 2160, 1920, 1080));
        // A portrait 2160x3840 turns the box to 1080x1920, and halving gives 1080x1920.
        assertSize(1080, 1920, VideoTranscoder.fitWithin(2160, 3840, 1920, 1080));
        // 1920x1080 into a 1280 square scales by two thirds, giving 1280x720.
        assertSize(1280, 720, VideoTranscoder.fitWithin(1920, 1080, 1280, 1280));
        // 640x480 already fits, so it keeps its size.
        assertSize(640, 480, VideoTranscoder.fitWithin(640, 480, 1920, 1080));
        // Sizes stay even for the encoder: 1441x1081 in 1920x1080 gives 1440x1080.
        assertSize(1440, 1080, VideoTranscoder.fitWithin(1441, 1081, 1920, 1080));
    }

    private static void assertSpan(int start, int end, int[] span) {
        assertEquals(start, span[0]);
        assertEquals(end, span[1]);
    }

    private static void assertSize(int width, int height, Resolution size) {
        assertEquals(width, size.getWidth());
        assertEquals(height, size.getHeight());
    }
}
