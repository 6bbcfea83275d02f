/*
 * Draws a BoundedText box as a speech bubble whose tail points at this object's latest point. When
 * draw receives another SpeechBubble as subObject, it outlines that bubble's scaled bounds with a
 * notch toward the pointer on the facing wall. It fills and strokes the outline with
 * corner-rounded paints and writes this object's info text inside. The isTailDrawing and
 * isBaseSuppressed flags keep the pair from also drawing as plain boxes. Otherwise draw falls back
 * to BoundedText.
 */
package com.evvalor.android.drawlib.drawingobject;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;

public class SpeechBubble extends BoundedText {

    enum TailDirection {
        NONE, LEFT, TOP, RIGHT, BOTTOM
    }

    private static final long serialVersionUID = -6232448022606732164L;
    protected transient boolean isTailDrawing = false;
    protected transient boolean isBaseSuppressed = false;

    protected transient PathEffect tailEffect = new CornerPathEffect(50f);

    /**
     * Starting from the current path point, the path runs 3/8 of the way along the wall, out to
     * the pointer, back in at 5/8, then on to the wall's end. Example: wall (0,0) to (80,0) with
     * pointer (40,-30) gives points (30,0), (40,-30), (50,0) and (80,0).
     */
    void addTailToPath(Path path, float startx, float starty, float endx, float endy, float pointerx, float pointery) {

        float dx = (endx - startx) / 8.0f;
        float dy = (endy - starty) / 8.0f;
        path.lineTo(startx + 3 * dx, starty + 3 * dy);
        path.lineTo(pointerx, pointery);
        path.lineTo(startx + 5 * dx, starty + 5 * dy);
        path.lineTo(endx, endy);

    }

    @Override
    public void draw(final Canvas canvas, DrawingObject subObject, final int width, final int height, final long renderTime) {
        if ((subObject != null) && (subObject instanceof SpeechBubble)) {
            SpeechBubble bb = (SpeechBubble) subObject;
            // If the other bubble is itself mid-tail-draw, control falls through to the plain draw
            // at the end.
            if (!bb.isTailDrawing) {
                // draw bubble with tail
                this.isTailDrawing = true;
                // The other bubble's next plain draw is skipped once, so its box is not drawn a
                // second time.
                bb.isBaseSuppressed = true;

                RectF bounds = bb.getScaledBounds(renderTime, width, height);

                // find pointer coords
                TimeStampPoint latestPoint = findLatestPoint(renderTime);
                // The pointer comes from this object's latest point, scaled to pixels, while the
                // box comes from the other bubble's bounds.
                float pointerx = (float) (width * latestPoint.x);
                float pointery = (float) (height * latestPoint.y);

                // compute min and max values
                float minx = Math.min(bounds.left, bounds.right);
                // Taking the min and max of each pair handles bounds whose left exceeds right or
                // whose top exceeds bottom.
                float maxx = Math.max(bounds.left, bounds.right);
                float miny = Math.min(bounds.top, bounds.bottom);
                float maxy = Math.max(bounds.top, bounds.bottom);

                // compute which wall the pointer lies on
                TailDirection pointerLoc = TailDirection.NONE;
                // The vertical checks come first, so a pointer above and to the left counts as
                // TOP. A pointer inside the box leaves NONE, which draws a plain rounded box.
                if (pointery < miny) {
                    pointerLoc = TailDirection.TOP;
                } else if (pointery > maxy) {
                    pointerLoc = TailDirection.BOTTOM;
                } else if (pointerx < minx) {
                    pointerLoc = TailDirection.LEFT;
                } else if (pointerx > maxx) {
                    pointerLoc = TailDirection.RIGHT;
                }

                // draw bubble with tail
                Path tail = new Path();
                // The path goes top-left, top-right, bottom-right, bottom-left and back. At most
                // one wall is replaced by a tail.
                tail.moveTo(minx, miny);
                if (pointerLoc == TailDirection.TOP) {
                    addTailToPath(tail, minx, miny, maxx, miny, pointerx, pointery);
                } else {
                    tail.lineTo(maxx, miny);
                }
                if (pointerLoc == TailDirection.RIGHT) {
                    addTailToPath(tail, maxx, miny, maxx, maxy, pointerx, pointery);
                } else {
                    tail.lineTo(maxx, maxy);
                }
                if (pointerLoc == TailDirection.BOTTOM) {
                    addTailToPath(tail, maxx, maxy, minx, maxy, pointerx, pointery);
                } else {
                    tail.lineTo(minx, maxy);
                }
                if (pointerLoc == TailDirection.LEFT) {
                    addTailToPath(tail, minx, maxy, minx, miny, pointerx, pointery);
                } else {
                    tail.lineTo(minx, miny);
                }

                tail.close();

                // Round joins plus the 50px corner effect round both the box corners and the tail
                // tip. These settings stay on this object's paints after the call returns.
                this.backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
                this.secondaryPaint.setStrokeJoin(Paint.Join.ROUND);
                this.primaryPaint.setStrokeJoin(Paint.Join.ROUND);
                this.backgroundPaint.setPathEffect(tailEffect);
                this.secondaryPaint.setPathEffect(tailEffect);
                this.primaryPaint.setPathEffect(tailEffect);

                // Drawn in background, secondary, primary order, so the primary outline ends up on
                // top.
                canvas.drawPath(tail, this.backgroundPaint);
                canvas.drawPath(tail, this.secondaryPaint);
                canvas.drawPath(tail, this.primaryPaint);

                // draw text info on top
                this.drawInfoText(canvas, bounds);
                // Returns before BoundedText's own drawing, because the tailed outline and the
                // text replace it.
                return;
            } // end if isTailDrawing
        }

        // A plain draw clears isTailDrawing, so the next call with a sub-bubble can draw a tail
        // again.
        this.isTailDrawing = false;
        // The suppression applies once: the first plain draw after a tail draw is skipped and
        // resets the flag.
        if (!this.isBaseSuppressed) {
            super.draw(canvas, subObject, width, height, renderTime);
        } else {
            this.isBaseSuppressed = false;
        }
    }

}
