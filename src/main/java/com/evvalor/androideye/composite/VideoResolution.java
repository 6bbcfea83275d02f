/*
 * Pairs an output path with a longest-side limit and scales a source size to fit it, keeping the
 * aspect ratio and an even length for the other side.
 */
package com.evvalor.androideye.composite;

import com.evvalor.utilities.Resolution;

public class VideoResolution
{
    public final String path;
    public final int maxLength;

    public VideoResolution(String path, int maxLength)
    {
        this.path = path;
        this.maxLength = maxLength;
    }

    public static VideoResolution create720p(String path)
    {
        return new VideoResolution(path, 720);
    }

    public static VideoResolution create1280p(String path)
    {
        return new VideoResolution(path, 1280);
    }

    public Resolution scaleToFit(int width, int height)
    {
        boolean fits = (width < maxLength) && (height < maxLength);
        // A maxLength of -1 means no limit, and a side equal to maxLength is still rescaled. For
        // example, 1920x1080 at 720 gives 720x406, because 405 rounds up to even.
        if ((maxLength != -1) && !fits)
        {
            if (width > height)
            {
                // Landscape
                height = roundUpToEven(maxLength / (float) width * height);
                width = maxLength;
            }
            else
            {
                // Portrait
                width = roundUpToEven(maxLength / (float) height * width);
                height = maxLength;
            }
        }

        return new Resolution(width, height);
    }

    private int roundUpToEven(float number)
    {
        int whole = (int) number;
        // The value is truncated first, so 404.7 becomes 404, not 406.
        return ((whole % 2) != 0)
                   ? whole + 1
                   : whole;
    }
}
