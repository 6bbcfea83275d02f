/*
 * Creates an H.264 video format whose dimensions follow the frame size, swapped for quarter-turn
 * rotations.
 */
package com.evvalor.androideye.composite;

import android.media.MediaFormat;

public class AvcFormatFactory
{
    public static MediaFormat createAvcFormat(int rotation, int width, int height)
    {
        // With rotation 90, a 720x1280 frame yields a 1280x720 format.
        if (rotation % 180 == 0)
        {
            return MediaFormat.createVideoFormat("video/avc", width, height);
        }
        else
        {
            return MediaFormat.createVideoFormat("video/avc", height, width);
        }
    }
}
