package com.evvalor.androideye.critique.tools;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evvalor.android.drawlib.drawingobject.DrawingObject;
import com.evvalor.android.drawlib.drawingobject.TimeStampPoint;

import java.util.Stack;

/**
 * Marks the path of a finger with a trail of dots, one per touch sample, to follow a moving
 * player or ball.
 */
public class DotsTool extends DrawingObject
{
    private static final long serialVersionUID = 6030457418311694877L;

    public DotsTool()
    {
        // Every sample is a dot, so none may be replaced by a later one.
        mKeepAllPoints = true;
    }

    @Override
    public void draw(Canvas canvas, DrawingObject prevObject, int width, int height, long msOffset)
    {
        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot.setColor(getStrokeColor());
        dot.setStyle(Paint.Style.FILL);
        float radius = scaleStrokeWidth(getStrokeWidth(), width, height);

        Stack<TimeStampPoint> points = getEndPointStacks().get(0);
        for (TimeStampPoint point : points)
        {
            // Points stamped after msOffset are not drawn yet.
            if (msOffset >= 0 && point.timeStamp > msOffset)
            {
                break;
            }
            canvas.drawCircle((float) (point.x * width), (float) (point.y * height), radius, dot);
        }
    }
}
