/*
 * Shades the view outside a circle centred on the first touch point, with a radius reaching to the
 * latest point drawn by msOffset, then outlines that circle in the stroke paint.
 */
package com.evvalor.androideye.critique.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.evvalor.android.drawlib.drawingobject.DrawingObject;
import com.evvalor.android.drawlib.drawingobject.TimeStampPoint;

/**
 * Darkens the whole view except a circle: the touch sets the centre and dragging sets the radius.
 * Only one spotlight shows at a time.
 */
public class SpotlightTool extends DrawingObject
{
    private static final long serialVersionUID = -4117683364400930571L;

    public SpotlightTool()
    {
        mIsSingleInstance = true;
    }

    @Override
    public void draw(Canvas canvas, DrawingObject prevObject, int width, int height, long msOffset)
    {
        TimeStampPoint centre = getFirstPoint();
        TimeStampPoint edge = findLatestPoint(msOffset);
        float cx = (float) (centre.x * width);
        float cy = (float) (centre.y * height);
        // Floor radius of a twelfth of the smaller side, e.g. 60 px on a 1200x720 view; it holds
        // while no point is known yet.
        float radius = Math.min(width, height) / 12f;
        if (edge != null)
        {
            // A drag only enlarges the circle, never shrinks it below the floor.
            radius = Math.max(radius, (float) Math.hypot(edge.x * width - cx, edge.y * height - cy));
        }

        Path outside = new Path();
        outside.addCircle(cx, cy, radius, Path.Direction.CW);
        // Inverse winding fills everything outside the circle instead of inside it.
        outside.setFillType(Path.FillType.INVERSE_WINDING);

        Paint shade = new Paint(Paint.ANTI_ALIAS_FLAG);
        shade.setColor(Color.argb(0xA0, 0, 0, 0));
        // The clip limits the shade to the page and is undone before the outline is drawn.
        canvas.save();
        canvas.clipRect(0, 0, width, height);
        canvas.drawPath(outside, shade);
        canvas.restore();

        canvas.drawCircle(cx, cy, radius, scaleStrokePaint(primaryPaint, width, height));
    }
}
