package com.evvalor.utilities;

import android.graphics.Rect;

/**
 * Fits a size into a box, keeping its aspect ratio, and centres it there.
 */
public class AspectFitCenterer {

    /**
     * The largest rectangle of the source's aspect that fits the box, centred in it. A 1920x1080
     * frame in a 640x640 box gives 640x360 at (0, 140).
     */
    public static Rect computeFitRect(int boxWidth, int boxHeight, int sourceWidth, int sourceHeight) {
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            return new Rect(0, 0, 0, 0);
        }
        float scale = Math.min(boxWidth / (float) sourceWidth, boxHeight / (float) sourceHeight);
        int width = Math.max(1, Math.round(sourceWidth * scale));
        int height = Math.max(1, Math.round(sourceHeight * scale));
        int left = (boxWidth - width) / 2;
        int top = (boxHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    private AspectFitCenterer() {
    }
}
