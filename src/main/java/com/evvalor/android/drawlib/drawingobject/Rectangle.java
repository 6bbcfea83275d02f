package com.evvalor.android.drawlib.drawingobject;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * A subclass of <code>Line</code> that draws a box instead. This is really
 * simple since it just uses the paths around the horizontal and vertical lines.
 */
public class Rectangle extends Line
{
    private static final long serialVersionUID = 1932779014593871610L;

    /**
     * Draws a rectangle on the canvas
     * 
     * @param canvas
     * @param rect
     *            The rectangle to outline
     * @param paint
     *            The paint to draw with
     */
    protected void drawRectangle(Canvas canvas, RectF rect, Paint paint)
    {
        // Traces all four sides back to the start corner, whichever corner order the rect has.
        Path rectPath = new Path();
        float xStart = rect.left;
        float yStart = rect.top;
        float xDest = rect.right;
        float yDest = rect.bottom;
        rectPath.moveTo(xStart, yStart);
        rectPath.lineTo(xStart, yDest);
        rectPath.lineTo(xDest, yDest);
        rectPath.lineTo(xDest, yStart);
        rectPath.lineTo(xStart, yStart);
        canvas.drawPath(rectPath, paint);
    }

    @Override
    public void draw(Canvas canvas, DrawingObject prevObject, int width,
            int height, long msOffset)
    {
        RectF bounds = getScaledBounds(msOffset, width, height);
        // The secondary outline goes first so that the primary stroke is drawn on top, as in Line.
        drawRectangle(canvas, bounds, scaleStrokePaint(secondaryPaint, width, height));
        drawRectangle(canvas, bounds, scaleStrokePaint(primaryPaint, width, height));
    }

}
