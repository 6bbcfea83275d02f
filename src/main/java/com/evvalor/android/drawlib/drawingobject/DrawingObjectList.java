/*
 * Holds drawing objects in list order and renders one frame of a recording at a time offset.
 * drawFrame splits the non-null objects into still and animated groups and passes each group to
 * drawAll, which draws every visible object under one canvas save and zoom transform. drawFrame
 * then reports either -2, when an object is active now, or the next time an object starts or ends.
 */
package com.evvalor.android.drawlib.drawingobject;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.evvalor.utilities.BitmapUtils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Stack;

/**
 * A list of <code>DrawingObject</code>s.
 */
public class DrawingObjectList extends Stack<DrawingObject>
{
    /** Serial version ID */
    private static final long serialVersionUID = 618377222185758368L;

    private Canvas mCanvas;

    private Bitmap mBitmap;

    /**
     * Shared by every list and every drawAll call; it only holds the canvas clip bounds read at
     * the start of drawAll.
     */
    private static Rect scratchRect = new Rect();

    public DrawingObjectList()
    {
        super();
    }

    public DrawingObjectList(Collection<DrawingObject> rhs)
    {
        this();
        addAll(rhs);
    }

    /**
     * Hands the cached bitmap to BitmapUtils.recycleAll and drops the reference.
     */
    public void recycle()
    {
        BitmapUtils.recycleAll(mBitmap);
        mBitmap = null;
    }

    public static void drawAll(Canvas canvas, long msOffset, Rect resultBounds,
            Collection<DrawingObject> drawingObjects)
    {
        DrawingObject prevObject = null;
        // Width and height come from the clip bounds before the zoom transform, so objects map
        // their ratio coordinates onto the untransformed area.
        canvas.getClipBounds(scratchRect);
        int width = scratchRect.width();
        int height = scratchRect.height();
        canvas.save();
        DrawingObject.applyCanvasTransform(canvas, scratchRect, resultBounds);
        for (DrawingObject object : drawingObjects)
        {
            boolean result;
            // A negative offset draws at Long.MAX_VALUE: every object counts as started, and any
            // object with a remove time stamp counts as removed and stays hidden.
            if (msOffset >= 0)
            {
                result = object.drawIfVisible(canvas, prevObject, width, height,
                        msOffset);
            }
            else
            {
                // negative msOffset means draw everything!
                result = object.drawIfVisible(canvas, prevObject, width,
                        height, Long.MAX_VALUE);
            }
            // prevObject only moves past objects that were actually drawn.
            if (result)
            {
                prevObject = object;
            }
        }
        canvas.restore();
    }

    public long drawFrame(Canvas canvas, long msOffset, Rect resultBounds)
    {
        Collection<DrawingObject> nonAnimatedObjects = new LinkedList<DrawingObject>();
        Collection<DrawingObject> animatedObjects = new LinkedList<DrawingObject>();
        for (DrawingObject object : this)
        {
            if (object != null)
            {
                if (object.isAnimated())
                {
                    animatedObjects.add(object);
                }
                else
                {
                    nonAnimatedObjects.add(object);
                }
            }
        }
        // Animated objects are drawn in a second pass, on top of all still objects; each pass
        // keeps list order.
        drawAll(canvas, msOffset, resultBounds, nonAnimatedObjects);
        drawAll(canvas, msOffset, resultBounds, animatedObjects);

        return getNextChangeTime(msOffset);
    }

    /**
     * Checks whether any object is being drawn or is animated at the given
     * time.
     * 
     * @param msOffset
     * @return
     */
    private boolean isActiveAt(long msOffset)
    {
        for (DrawingObject object : this)
        {
            if (object == null)
            {
                continue;
            }
            // Active while the offset lies between the start and the latest time stamp on the
            // highest non-empty stack, or, for animated objects, from the start until the remove
            // time.
            if ((object.getStartTime() <= msOffset)
                    && (msOffset <= object.getLatestTimeStamp()))
            {
                return true;
            }
            else if (msOffset >= object.getStartTime() && object.isAnimated())
            {
                if (object.getRemoveTimeStamp() == -1)
                {
                    return true;
                }
                else if (msOffset < object.getRemoveTimeStamp())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets the next time that a shape in the list ends or a new shape
     * appears.
     * 
     * @param msOffset
     * @return -2 if an object is active at this time, otherwise the next
     *         start or end time (Long.MAX_VALUE if there is none)
     */
    private long getNextChangeTime(long msOffset)
    {
        if (isActiveAt(msOffset))
        {
            return -2;
        }
        long nextTime = Long.MAX_VALUE;
        long soon = Long.MAX_VALUE;

        for (DrawingObject object : this)
        {
            if (object == null)
            {
                continue;
            }
            long startTime = object.getStartTime();
            long endTime = object.getEndTime();
            if (startTime > msOffset)
            { // Find next object in the future
                soon = Math.min(soon, startTime);
            }

            if ((endTime != Long.MAX_VALUE) && (endTime > msOffset))
            { // Find soonest end time
                nextTime = Math.min(nextTime, endTime);
            }
        }
        // Example: inactive objects spanning 100–500 and 800–900 ms at offset 600 give soon = 800
        // and nextTime = 900, so 800 is returned; with nothing ahead, Long.MAX_VALUE.
        nextTime = Math.min(nextTime, soon);
        return nextTime;
    }
}
