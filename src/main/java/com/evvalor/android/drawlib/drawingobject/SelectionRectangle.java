/*
 * Draws a Rectangle with a dashed outline. It marks itself single-instance, so the controller's
 * addObject gives earlier shown selection rectangles a remove time stamp.
 */
package com.evvalor.android.drawlib.drawingobject;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.PathEffect;

public class SelectionRectangle extends Rectangle {
    private static final long serialVersionUID = 6413286635263246826L;

    private transient PathEffect dashEffect;

    public SelectionRectangle() {
        super();
        mIsSingleInstance = true;
        // The dash intervals run 20 on, 20 off, 10 on, 20 off, starting at phase 0.
        dashEffect = new DashPathEffect(new float[]{20, 20, 10, 20}, 0);
    }

    @Override
    public void draw(Canvas canvas, final DrawingObject subObject, final int width, final int height, final long timeInMillis) {
        primaryPaint.setPathEffect(dashEffect);
        secondaryPaint.setPathEffect(dashEffect);

        super.draw(canvas, subObject, width, height, timeInMillis);
    }

}
