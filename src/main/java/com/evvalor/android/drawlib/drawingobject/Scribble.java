package com.evvalor.android.drawlib.drawingobject;

import android.graphics.Canvas;
import android.graphics.Path;

import java.util.Stack;

public class Scribble extends DrawingObject {
    private static final long serialVersionUID = -8418848649813576338L;

    public Scribble() {
        super();
        // Scribble keeps every recorded point because buildPath draws a curve through all of them.
        mKeepAllPoints = true;
    }

    /**
     * @return true if the point at the given index exists and is visible at the given time
     * (a negative time shows every point)
     */
    boolean isPointVisible(final long time, final int index, final Stack<TimeStampPoint> endPoints) {
        // The bounds check runs first, so get() is never called past the end. A negative time
        // skips the time stamp test.
        return index < endPoints.size() && (time < 0 || endPoints.get(index).timeStamp <= time);
    }

    /**
     * Create a path through the end points of this drawing object that are visible up to the given time.
     *
     * @param width - pixel width of drawing area
     * @param height - pixel height of drawing area
     * @param px - normalized x coordinate of starting point
     * @param py - normalized y coordinate of starting point
     * @param endPoints - points to draw through
     * @param time - time till which to draw
     * @return the path
     */
    Path buildPath(final int width,
                   final int height,
                   final double px,
                   final double py,
                   final Stack<TimeStampPoint> endPoints,
                   final long time) {

        Path path = new Path();
        // move to the scaled starting point
        final float x = (float) (px * width);
        final float y = (float) (py * height);
        path.moveTo(x, y);
        // Each pass uses as many of the next three visible points as it can. Three points make a
        // cubic, two make a quad, and one makes a line. For example, 7 visible points give
        // cubic(0-2), cubic(3-5), line(6). The loop stops at the first point whose time stamp is
        // after the given time, even if later points would pass.
        for (int index = 0; isPointVisible(time, index, endPoints); ) {
            // get next three points
            final TimeStampPoint eNext = endPoints.get(index);
            final float x1 = (float) (eNext.x * width);
            final float y1 = (float) (eNext.y * height);
            final int idx2 = index + 1;
            if (isPointVisible(time, idx2, endPoints)) {
                final TimeStampPoint controlPt1 = endPoints.get(idx2);
                final float x2 = (float) (controlPt1.x * width);
                final float y2 = (float) (controlPt1.y * height);
                int idx3 = index + 2;
                if (isPointVisible(time, idx3, endPoints)) {
                    // bezier curve
                    final TimeStampPoint controlPt2 = endPoints.get(idx3);
                    final float x3 = (float) (controlPt2.x * width);
                    final float y3 = (float) (controlPt2.y * height);
                    path.cubicTo(x1, y1, x2, y2, x3, y3);
                    index += 3;
                } else {
                    // quad curve
                    path.quadTo(x1, y1, x2, y2);
                    index += 2;
                }
            } else {
                // line
                path.lineTo(x1, y1);
                ++index;
            }
        }
        return path;
    }

    @Override
    public void draw(Canvas canvas, final DrawingObject subObject, final int width, final int height, final long time) {
        // Each stack must hold at least one point. Point 0 is used as the path start and is also
        // the first point the curve loop uses.
        for (Stack<TimeStampPoint> endPoints : mEndPointStacks ) {
            Path path = buildPath(width,
                                  height,
                                  endPoints.get(0).x, endPoints.get(0).y,
                                  endPoints,
                                  time);

            // The secondary paint is drawn first so the primary stroke lies on top of it.
            canvas.drawPath(path, scaleStrokePaint(secondaryPaint, width, height));
            canvas.drawPath(path, scaleStrokePaint(primaryPaint, width, height));
        }
    }
}
