/*
 * Draws a filled circle by switching both paints to fill-and-stroke before delegating to
 * Circle.draw; the style change stays on the paints after the call.
 */
package com.evvalor.android.drawlib.drawingobject;

import android.graphics.Canvas;
import android.graphics.Paint;

public class FilledCircle extends Circle
{
    /**
     * Serial version ID
     */
    private static final long serialVersionUID = 1040733547727687889L;

    @Override
    public void draw(Canvas canvas, DrawingObject prevObject, int width,
            int height, long msOffset)
    {
        secondaryPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        primaryPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        super.draw(canvas, prevObject, width, height, msOffset);
    }
}
