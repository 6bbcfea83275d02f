/*
 * Draws a freehand stroke like Scribble, then adds a two-barb arrow head at the stroke's newest
 * visible point, pointing along its recent direction. For each stroke, draw rebuilds the curved
 * path and walks the same visible points. It keeps up to five scaled points that are more than 3
 * pixels apart in a bounded deque, newest first. It averages their step vectors into an angle and
 * appends the head to the path. The path is then drawn with the secondary paint and then the
 * primary paint. initPaints switches the primary paint to fill-and-stroke, and draw sets the
 * scaled primary paint back to stroke.
 */
package com.evvalor.android.drawlib.drawingobject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;

import java.util.ArrayDeque;
import java.util.Stack;

public class ScribbleArrow extends Scribble {
    private static final long serialVersionUID = -8418848649813576338L;

    public ScribbleArrow() {
        super();
    }

    /**
     * Holds up to five recent scaled points, newest at the head. It is transient, so it is not
     * serialized. It is recreated in draw when null and cleared at the start of each stack.
     */
    transient BoundedDeque<Pair<Float, Float>> recentPoints = new BoundedDeque<Pair<Float, Float>>(5);

    /**
     * Polls and so removes the head, the newest point, then sums newer-minus-older steps over the
     * rest and divides by their count. Example: (10,0), (5,0), (0,0) gives steps (5,0) and (5,0),
     * an average of (5,0), and an angle of 0, pointing in the direction of travel. Needs at least
     * two points, or the count is zero.
     */
    double averageAngle(ArrayDeque<Pair<Float, Float>> points) {
        Pair<Float, Float> startPoint = points.poll();
        float prevX = startPoint.first;
        float prevY = startPoint.second;
        float dx = 0, dy = 0;
        for (Pair<Float, Float> point : points) {
            dx += (prevX - point.first);
            dy += (prevY - point.second);
            prevX = point.first;
            prevY = point.second;
        }
        float avgDx = dx / points.size();
        float avgDy = dy / points.size();
        return Math.atan2(avgDy, avgDx);
    }

    /**
     * The tip is at end. A base point lies one size back along the angle, and each barb reaches
     * from that base point at plus and minus 120 degrees. Example: end (100,50), angle 0, size 10
     * gives base (90,50) and barbs at (85, 41.34) and (85, 58.66). The second moveTo keeps the two
     * barbs as separate segments with no line between them.
     */
    Path buildArrowHead(final Canvas canvas, final Pair<Float, Float> end, final double angleRadians, final double size) {
        final double twopi = Math.PI * 2.0;
        final float dx = (float) (size * Math.cos(angleRadians));
        final float dy = (float) (size * Math.sin(angleRadians));

        final double arrowX = end.first - dx;
        final double arrowY = end.second - dy;

        final double barbAngleRadians = twopi / 3.0;
        final float left_x = (float) (arrowX + size * Math.cos(angleRadians - barbAngleRadians));
        final float left_y = (float) (arrowY + size * Math.sin(angleRadians - barbAngleRadians));
        final float right_x = (float) (arrowX + size * Math.cos(angleRadians + barbAngleRadians));
        final float right_y = (float) (arrowY + size * Math.sin(angleRadians + barbAngleRadians));

        Path path = new Path();
        path.moveTo(end.first, end.second);
        path.lineTo(right_x, right_y);
        path.moveTo(end.first, end.second);
        path.lineTo(left_x, left_y);
        return path;
    }

    @Override
    public void draw(final Canvas canvas, final DrawingObject subObject, final int width, final int height, final long time) {
        // A transient field is not restored by deserialization, so it can be null here and is
        // recreated.
        if (recentPoints == null) {
            recentPoints = new BoundedDeque<Pair<Float, Float>>(5);
        }
        for (Stack<TimeStampPoint> endPoints : mEndPointStacks ) {
            // Cleared per stroke, so one stroke's arrow head never uses points from another
            // stroke.
            recentPoints.clear();
            Path path = buildPath(width,
                                  height,
                                  endPoints.get(0).x, endPoints.get(0).y,
                                  endPoints,
                                  time);

            int idx = 0;
            // Uses the same visibility rule as buildPath, so the head sits on the end of the part
            // that is actually drawn.
            while (isPointVisible(time, idx, endPoints)) {
                final TimeStampPoint point = endPoints.get(idx);
                // scale the point
                final double x = point.x * width;
                final double y = point.y * height;
                double dist = Double.MAX_VALUE;
                if (!recentPoints.isEmpty()) {
                    // compute the distance between points
                    dist = Math.sqrt(Math.pow(recentPoints.getFirst().first - x, 2) +
                                     Math.pow(recentPoints.getFirst().second - y, 2));
                }

                // The first point always passes, because dist starts at MAX_VALUE. Later points
                // within 3 pixels of the newest kept point are skipped, so jitter does not swing
                // the head's angle.
                if (dist > 3) {
                    // add the point to the list
                    recentPoints.push(new Pair<Float, Float>((float) x, (float) y));
                }

                ++idx;
            }
            Paint primary = scaleStrokePaint(primaryPaint, width, height);
            // Arguments are evaluated left to right, so getFirst captures the newest point before
            // averageAngle removes it. The size check leaves averageAngle at least one step to
            // average.
            if (recentPoints.size() > 1) {
                path.addPath(buildArrowHead(canvas,
                                            recentPoints.getFirst(),
                                            averageAngle(recentPoints),
                                            primary.getStrokeWidth() * 2.0f));
            }
            // The scaled primary paint inherits FILL_AND_STROKE from initPaints. Stroke style
            // makes the open curve and the barbs render as lines.
            primary.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, scaleStrokePaint(secondaryPaint, width, height));
            canvas.drawPath(path, primary);

            path.close();
        }
    }

    /**
     * Override the init paints since we'll want to fill these rather than draw an outline.
     */
    @Override
    public void initPaints(Context context,
                           final int drawingMode,
                           final int primaryColor,
                           final float primaryLineWidth,
                           final int secondaryColor,
                           final float secondaryLineWidth,
                           float scale) {
        super.initPaints(context, drawingMode, primaryColor, primaryLineWidth, secondaryColor, secondaryLineWidth, scale);
        primaryPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Deque that drops entries from its tail once it grows beyond a fixed capacity.
     *
     * @param <T> element type
     */
    class BoundedDeque<T> extends ArrayDeque<T> {
        private static final long serialVersionUID = 3405136996123368442L;
        private int mCapacity;

        public BoundedDeque(final int cap) {
            super();
            mCapacity = cap;
        }

        /**
         * Only push enforces the bound: each push adds at the head and trims the oldest entries
         * from the tail. For example, a sixth push drops the first point pushed.
         */
        @Override
        public void push(T t) {
            super.push(t);
            while (this.size() > mCapacity) {
                pollLast();
            }
        }

    }

}
