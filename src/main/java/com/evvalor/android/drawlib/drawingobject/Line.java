package com.evvalor.android.drawlib.drawingobject;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * A line is a drawing object with just two points - a start and an end - and
 * attempts to only draw lines between those two points.
 */
public class Line extends DrawingObject
{

    /** Serial ID */
    private static final long serialVersionUID = -6520269311136954598L;

    /**
     * Draws a line on the canvas
     * 
     * @param canvas
     * @param xStart
     *            The starting X location
     * @param yStart
     *            The starting Y location
     * @param xDest
     *            The ending X location
     * @param yDest
     *            The ending Y location
     * @param width
     * @param height
     */
    protected void drawLine(Canvas canvas, double xStart, double yStart,
            double xDest, double yDest, int width, int height)
    {
        // The secondary stroke is drawn first so that the primary stroke sits on top of it. Both
        // widths are scaled to the view size on each call.
        Path linePath = new Path();
        linePath.moveTo((float) xStart, (float) yStart);
        linePath.lineTo((float) xDest, (float) yDest);
        canvas.drawPath(linePath, scaleStrokePaint(secondaryPaint, width, height));
        canvas.drawPath(linePath, scaleStrokePaint(primaryPaint, width, height));
    }

    @Override
    public void draw(Canvas canvas, DrawingObject prevObject, int width,
            int height, long msOffset)
    {
        RectF bounds = getScaledBounds(msOffset, width, height);
        // The line runs from (left, top) to (right, bottom) of the bounds.
        drawLine(canvas, bounds.left, bounds.top, bounds.right, bounds.bottom, width, height);
    }
}
