package com.evvalor.android.drawlib.drawingobject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.RectUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

/**
 * <p>
 * This class represents an object that has been drawn during a
 * recording, mostly a line but may expand into other shapes.  It is
 * responsible for primarily the drawing of itself but also for
 * other attributes such as stroke width, color, time stamps, etc.
 * </p>
 */
public abstract class DrawingObject implements Serializable, Comparable
{
    /**
     * This enumeration indicates whether, by default, this object is
     * assumed to be scaled to the entire width of a drawing area or
     * the entire height.  This way if a drawing needs to be
     * resized it can be done intelligently to accommodate the
     * difference.
     */
    public enum FillMode
    {
        /**
         * FILL_WIDTH keeps x as is and rescales y; FILL_HEIGHT keeps y and rescales x (see
         * scalePoint).
         */
        FILL_WIDTH,
        FILL_HEIGHT
    }

    /**
     * Serial version ID
     */
    private static final long serialVersionUID = -6274153937162206438L;
    /**
     * This is a default Paint object that is used to assign
     * properties to all lines.  It is public and static so that, if
     * necessary, the defaults can be retrieved without having a
     * existing drawing object on which to call the methods.
     */
    public static final Paint defaultStrokePaint = new Paint();
    /**
     * Default Paint for the secondary outline: a black, round stroke.
     */
    public static final Paint blackOutlinePaint = new Paint();

    /**
     * initPaints copies these into each object's own paints, so changing them here affects only
     * objects initialized afterwards.
     */
    static
    {
        defaultStrokePaint.setDither(true);
        defaultStrokePaint.setAntiAlias(true);
        defaultStrokePaint.setStyle(Style.STROKE);
        defaultStrokePaint.setStrokeJoin(Join.ROUND);
        defaultStrokePaint.setStrokeCap(Cap.ROUND);

        blackOutlinePaint.setDither(true);
        blackOutlinePaint.setAntiAlias(true);
        blackOutlinePaint.setColor(Color.BLACK);
        blackOutlinePaint.setStyle(Style.STROKE);
        blackOutlinePaint.setStrokeJoin(Join.ROUND);
        blackOutlinePaint.setStrokeCap(Cap.ROUND);
    }

    /**
     * The stacks of time-stamped end points of this object.
     */
    protected ArrayList<Stack<TimeStampPoint>> mEndPointStacks;

    /**
     * The ratio of the displayed size of the drawing surface
     * compared to the pixel size.  This is used so that changes in
     * width of the object can be accurately reflected.
     */
    protected float mScale;

    /**
     * A map of all the properties of this object.
     */
    protected DrawingObjectInfo mInfo;

    /**
     * The system time at which the object was created
     */
    protected long mSystemCreationTime;

    /**
     * Paint used for drawing the primary line for this object
     */
    protected transient Paint primaryPaint;

    /**
     * Paint used for drawing the secondary outline (hack) associated with this object
     */
    protected transient Paint secondaryPaint;

    /**
     * Boolean to indicate whether the object has finished getting added
     * to.
     */
    private boolean mIsComplete;

    /**
     * The type of drawing mode used
     */
    protected int mDrawingMode;

    /**
     * The width on which this drawing object was initially drawn.
     */
    protected int mExportWidth;

    /**
     * The height on which this drawing object was initially drawn.
     */
    protected int mExportHeight;

    /**
     * The context in which this object draws, used for accessing resources
     */
    protected transient Context context;

    /**
     * Bounds used for clipping this drawing object.
     */
    protected transient RectF clipBounds = null;

    /**
     * Which sides of the bounds to apply when clipping.
     */
    protected int mClippingMode = 0;

    /**
     * Reused by applyClipping so that no Rect is allocated on each draw.
     */
    private transient Rect clipBoundsBuffer = new Rect();

    /**
     * Default behaviour flags that subclasses set in their constructors; LaserPointer sets
     * mRemoveWhenReleased, and drawFrame uses isAnimated to order drawing.
     */
    protected boolean mRemoveWhenReleased = false;
    protected boolean mIsAnimated = false;
    protected boolean mIsSingleInstance = false;
    /**
     * Keeps every point in setEndPoint instead of replacing the top point
     * when it has the same time stamp.
     */
    protected boolean mKeepAllPoints = false;
    /**
     * The time the object was removed, or -1 if it has not been removed
     */
    protected long mRemoveTimeStamp = -1;

    /**
     * Initialize default variables - the point stacks, info and creation time.
     */
    public DrawingObject()
    {
        // The list starts with no stacks. initPaints adds stack 0, and until then getFirstPoint
        // and everything built on it throw.
        mEndPointStacks = new ArrayList<Stack<TimeStampPoint>>();
        mSystemCreationTime = System.currentTimeMillis();
        mInfo = new DrawingObjectInfo();
        mScale = 1.0f;
    }

    /**
     * This function initializes the paints, drawing mode, scale and context
     * of the drawing object and adds an empty end point stack.
     */
    public void initPaints(Context context, int drawingMode, int primaryColor, float primaryLineWidth,
            int secondaryColor, float secondaryLineWidth, float scale)
    {
        // The paints are copies of the static defaults, so per-object color and width never reach
        // the shared statics.
        mDrawingMode = drawingMode;
        primaryPaint = new Paint(DrawingObject.defaultStrokePaint);
        primaryPaint.setColor(primaryColor);
        primaryPaint.setStrokeWidth(primaryLineWidth);
        secondaryPaint = new Paint(DrawingObject.blackOutlinePaint);
        secondaryPaint.setColor(secondaryColor);
        secondaryPaint.setStrokeWidth(secondaryLineWidth);
        mScale = scale;
        // Each call appends one more empty stack rather than resetting the list; copyTo discards
        // it with clearEndPoints.
        mEndPointStacks.add(new Stack<TimeStampPoint>());

        mIsComplete = false;
        this.context = context;
    }

    /**
     * This is the comparison function that is used to sort drawing
     * objects.
     * 
     * @param o
     * @return int
     */
    @Override
    public int compareTo(Object o)
    {
        // Orders by start time. An argument that is not a DrawingObject throws ClassCastException.
        return compareStartTimes(((DrawingObject) o));
    }

    /**
     * Apply at transformation to the canvas that will translate and scale
     * accordingly to fill the given <code>canvasRect</code> with the
     * sub-rectangle of the image defined by <code>zoomRect</code>.
     * <p/>
     * If <code>zoomRect</code> is <code>null</code>, Then no change occurs to
     * the canvas.
     * 
     * @param canvas
     * @param canvasRect
     * @param zoomRect
     */
    public static void applyCanvasTransform(Canvas canvas, Rect canvasRect,
            Rect zoomRect)
    {
        // Scale must come before translate, because the translation is in image units and is
        // multiplied by the scale. Example: canvas 800x600 and zoomRect (100,50)-(500,350) give
        // scale 2,2 and translate -100,-50, so image point (100,50) lands at (0,0). A zoomRect
        // with zero width or height gives an infinite or NaN scale.
        if (zoomRect != null)
        {
            float xScale = (float) canvasRect.width() / zoomRect.width();
            float yScale = (float) canvasRect.height() / zoomRect.height();
            canvas.scale(xScale, yScale);
            canvas.translate(-zoomRect.left, -zoomRect.top);
            // now define the clip rectangle so it doesn't go outside
            // the bounds
            Rect clipRect = new Rect(0, 0, (int) (zoomRect.width() * xScale),
                    (int) (zoomRect.height() * yScale));
            canvas.clipRect(clipRect);
        }
    }

    /**
     * Gets a string representation of the type of drawing object this is.
     * 
     * @return
     */
    public String getTypeName()
    {
        // For example, FilledRectangle gives "filledrectangle".
        return this.getClass().getSimpleName().toLowerCase();
    }

    /**
     * Get the drawing mode that is used when drawing this object
     * 
     * @return
     */
    public int getDrawingMode()
    {
        return mDrawingMode;
    }

    /**
     * Used to reset the location of the starting point due to a
     * translation to the entire drawing.
     * 
     * @param timeStamp
     *            New timestamp of first point
     * @param x
     *            New X location of first point
     * @param y
     *            New Y location of first point
     */
    public void resetStartPoint(long timeStamp, double x, double y)
    {
        // Drops every point of stack 0, not only the first, so one point is left. Throws if stack
        // 0 does not exist.
        Stack<TimeStampPoint> stack = mEndPointStacks.get(0);
        stack.clear();
        stack.add(new TimeStampPoint(timeStamp, x, y));
    }

    /**
     * @param out
     *            <code>ObjectOutputStream</code> to which clipRect will be written
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // clipBounds is transient, so it is written by hand as a presence flag followed by four
        // floats. readObject must read them in exactly this order.
        out.defaultWriteObject();

        if (clipBounds == null)
        {
            out.writeBoolean(false);
        }
        else
        {
            out.writeBoolean(true);

            out.writeFloat(clipBounds.left);
            out.writeFloat(clipBounds.top);
            out.writeFloat(clipBounds.right);
            out.writeFloat(clipBounds.bottom);
        }
    }

    /**
     * @param in
     *            <code>ObjectInputStream</code> from which clipRect will be read
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException
    {
        // Mirrors the layout of writeObject. Paints and context are transient and come back null,
        // so initPaints is needed before drawing or reading stroke values.
        in.defaultReadObject();
        clipBoundsBuffer = new Rect();

        if (in.readBoolean())
        {
            float left = in.readFloat();
            float top = in.readFloat();
            float right = in.readFloat();
            float bottom = in.readFloat();

            clipBounds = new RectF(left, top, right, bottom);
        }
        else
        {
            clipBounds = null;
        }
    }

    /**
     * This method is used to set the size of the drawing surface on which this
     * was drawn.
     * 
     * @param width
     * @param height
     */
    public void setExportSize(int width, int height)
    {
        // A width of 0 turns off stroke scaling in scaleStrokeWidth.
        mExportWidth = width;
        mExportHeight = height;
    }

    /**
     * @return a Properties object containing the properties and settings
     *         of this object
     */
    public DrawingObjectInfo getInfo()
    {
        return mInfo;
    }

    public void setInfo(DrawingObjectInfo mInfo)
    {
        this.mInfo = mInfo;
    }

    /**
     * Only one axis moves, and the point is changed in place.
     */
    private void scalePoint(TimeStampPoint p, double desiredWidth, double desiredHeight,
            double componentWidth, double componentHeight, FillMode fillMode)
    {
        if (fillMode == FillMode.FILL_WIDTH)
        {
            p.y = scaleCoordinate(p.y, desiredWidth / componentWidth, desiredHeight,
                    componentHeight);
        }
        else
        {
            p.x = scaleCoordinate(p.x, desiredHeight / componentHeight, desiredWidth,
                    componentWidth);
        }
    }

    /**
     * This method is designed to scale all the points in a
     * drawing so that it can be displayed in a different view size.
     * 
     * @param desiredWidth
     *            The width of the view we want this in.
     * @param desiredHeight
     *            The height of the view we want this in.
     * @param originalWidth
     *            The width of the view this was in when it was created
     * @param originalHeight
     *            The height of the view this was in when it was created.
     */
    public void rescale(int desiredWidth, int desiredHeight, int originalWidth,
            int originalHeight, FillMode fillMode)
    {
        // Only stack 0 is rescaled. Points are changed in place, so a second call scales them
        // again.
        logDebug("Scaling %s %d, %d => %d, %d", getTypeName(), originalWidth,
                originalHeight, desiredWidth, desiredHeight);
        Iterator<TimeStampPoint> iter = mEndPointStacks.get(0).iterator();
        while (iter.hasNext())
        {
            TimeStampPoint p = iter.next();
            scalePoint(p, desiredWidth, desiredHeight, originalWidth, originalHeight, fillMode);
        }

        // The clip bounds get the same one-axis rescale as the points, so the two stay lined up.
        if (clipBounds != null)
        {
            if (fillMode == FillMode.FILL_WIDTH)
            {
                clipBounds.top = (float) scaleCoordinate(clipBounds.top,
                        desiredWidth / (double) originalWidth,
                        desiredHeight, originalHeight);

                clipBounds.bottom = (float) scaleCoordinate(clipBounds.bottom,
                        desiredWidth / (double) originalWidth,
                        desiredHeight, originalHeight);
            }
            else
            {
                clipBounds.left = (float) scaleCoordinate(clipBounds.left,
                        desiredHeight / (double) originalHeight,
                        desiredWidth, originalWidth);

                clipBounds.right = (float) scaleCoordinate(clipBounds.right,
                        desiredHeight / (double) originalHeight,
                        desiredWidth, originalWidth);
            }
        }
    }

    /**
     * Gets the system time this object was created at.
     * 
     * @return
     */
    public long getCreationTime()
    {
        return mSystemCreationTime;
    }

    /**
     * Sets the clip bounds of this drawing object to a copy of the given bounds.
     * 
     * @param bounds
     */
    public void setClipBounds(RectF bounds)
    {
        // Stores a copy, so later changes to the caller's rect have no effect here.
        clipBounds = bounds == null ? null : new RectF(bounds);
    }

    /**
     * @return the clip bounds of this drawing object, or null
     */
    public RectF getClipBounds()
    {
        // Returns the stored instance; changes made by the caller alter this object's clipping.
        return clipBounds;
    }

    /**
     * Gets the color used by this drawing object.
     * 
     * @return the color of this object's stroke
     */
    public int getStrokeColor()
    {
        // Needs primaryPaint from initPaints. The field is null before that and after
        // deserialization.
        return primaryPaint.getColor();
    }

    /**
     * Get the stroke width of this object
     * 
     * @return stroke width
     */
    public float getStrokeWidth()
    {
        return primaryPaint.getStrokeWidth();
    }

    /**
     * Get the secondary stroke width of this object
     * 
     * @return stroke width
     */
    public float getSecondaryStrokeWidth()
    {
        return secondaryPaint.getStrokeWidth();
    }

    /**
     * Gets the current <code>Context</code> associated with this Drawing
     * Object.
     * 
     * @return
     */
    protected Context getContext()
    {
        return context;
    }

    /**
     * Method to determine if the scribble is complete or not
     * 
     * @return
     */
    public boolean isComplete()
    {
        return mIsComplete;
    }

    /**
     * Sets the complete status of the scribble
     * 
     * @param complete
     */
    public void setComplete(boolean complete)
    {
        mIsComplete = complete;
    }

    /**
     * scale stroke widths
     */
    protected Paint scaleStrokePaint(Paint paint, int width, int height)
    {
        // Works on a copy, so the stored paint keeps its unscaled width from frame to frame.
        Paint result = new Paint(paint);
        result.setStrokeWidth(scaleStrokeWidth(result.getStrokeWidth(), width, height));
        return result;
    }

    /**
     * scale stroke widths
     */
    protected float scaleStrokeWidth(float oldWidth, int width, int height)
    {
        // Averages the long-side ratio and the short-side ratio of the current size to the export
        // size, so a change of aspect still gives one factor. Example: export 1000x500 shown at
        // 500x500 gives (0.5 + 1.0) / 2 = 0.75, so width 4 becomes 3.
        if (mExportWidth != 0)
        {
            // more exact aspect fit: % mismatch of average xscale, yscale vs. fit
            float scaleFactor = (float) Math.max(width, height) / Math.max(mExportWidth, mExportHeight) +
                                (float) Math.min(width, height) / Math.min(mExportWidth, mExportHeight);
            oldWidth *= scaleFactor / 2.0f;
        }
        return oldWidth;
    }

    /**
     * Returns the last point whose stamp is at or before msOffset, assuming stamps rise along the
     * stack. It returns null if the stack is missing or empty, or if every point is later. A
     * negative msOffset, or one at or past the top stamp, returns the top point. Example: stamps
     * 0, 100, 200 with msOffset 150 give the point at 100.
     */
    protected TimeStampPoint findPoint(int stackNum, long msOffset)
    {
        if (stackNum < mEndPointStacks.size())
        {
            Stack<TimeStampPoint> stack = mEndPointStacks.get(stackNum);
            if (!stack.isEmpty())
            {
                TimeStampPoint point = stack.peek();
                if (msOffset >= 0 && msOffset < point.timeStamp)
                {
                    // find the last point whose time stamp is not after
                    // msOffset; if the first point is already later, there
                    // is no point yet. If msOffset is at or past the top
                    // point, the top point is returned.
                    for (int i = 0; i < stack.size(); i++)
                    {
                        if (stack.get(i).timeStamp > msOffset)
                        {
                            if (i > 0)
                            {
                                point = stack.get(i - 1);
                                break;
                            }
                            else
                            {
                                return null;
                            }
                        }
                    }
                }
                return point;
            }
        }
        return null;
    }

    /**
     * Stack 1 acts as a gate: with no point on it at msOffset the first point is used, otherwise
     * stack 0's point at that time.
     */
    protected TimeStampPoint getPointForTime(long msOffset)
    {
        if (findPoint(1, msOffset) == null)
        {
            return getFirstPoint();
        }
        else
        {
            return findPoint(0, msOffset);
        }
    }

    /**
     * Prefers stack 1's point at msOffset and falls back to stack 0.
     */
    protected TimeStampPoint findLatestPoint(long msOffset)
    {
        TimeStampPoint point = findPoint(1, msOffset);
        if (point != null)
        {
            return point;
        }
        else
        {
            point = findPoint(0, msOffset);
        }
        return point;
    }

    /**
     * Return the bounding rect of this object in ratio coordinates.
     */
    protected RectF getBoundsAtTime(long msOffset)
    {
        // Without a stack-1 point the rect spans from the first point to stack 0's point at
        // msOffset. With one, it spans from stack 0's point to the stack-1 point. A null point
        // from findPoint here throws.
        TimeStampPoint ghostPoint = findPoint(1, msOffset);
        if (ghostPoint == null)
        {
            TimeStampPoint firstPoint = getFirstPoint();
            TimeStampPoint endPoint = findPoint(0, msOffset);
            return RectUtils.createRectF(firstPoint.x, firstPoint.y, endPoint.x,
                endPoint.y);
        }
        else
        {
            TimeStampPoint startPoint = findPoint(0, msOffset);
            return RectUtils.createRectF(startPoint.x, startPoint.y,
                ghostPoint.x, ghostPoint.y);
        }
    }

    /**
     * Retrieves the scaled bounds of the object in question at a given time.
     * 
     * @param msOffset
     * @param width
     * @param height
     * @return
     */
    protected RectF getScaledBounds(long msOffset, int width, int height)
    {
        // Ratio bounds times view size; for example, ratio (0.25, 0.5) in an 800x600 view gives
        // (200, 300).
        RectF result = getBoundsAtTime(msOffset);
        return RectUtils.createRectF(result.left * width, result.top * height,
            result.right * width, result.bottom * height);
    }

    /**
     * This function is used to set the end point of the specified
     * endPointStack.
     * 
     * @param stackNum
     *            The stack to add the point to
     * @param timeStamp
     *            The timeStamp for the new point
     * @param x
     *            The x location of the new point
     * @param y
     *            The y location of the new point
     */
    public void setEndPoint(int stackNum, long timeStamp, double x, double y)
    {
        logDebug("setEndPoint: %d %d %.2f %.2f", stackNum, timeStamp, x, y);
        // Missing stacks up to stackNum are created empty, so stackNum 3 on a one-stack object
        // adds stacks 1 to 3.
        while ((mEndPointStacks.size() - 1) < stackNum)
        {
            mEndPointStacks.add(new Stack<TimeStampPoint>());
        }
        // A point with the same stamp as the top replaces the top in place. Stack 0 is exempt
        // while it holds fewer than two points, so its first point is never overwritten here.
        // mKeepAllPoints turns the replacement off.
        if (((stackNum != 0) || (mEndPointStacks.get(stackNum).size() > 1)) &&
            !mKeepAllPoints && !mEndPointStacks.get(stackNum).empty())
        {
            TimeStampPoint p = mEndPointStacks.get(stackNum).peek();
            if (p.timeStamp == timeStamp)
            {
                p.y = y;
                p.x = x;
                return;
            }
        }
        mEndPointStacks.get(stackNum).add(new TimeStampPoint(timeStamp, x, y));
    }

    /**
     * Gets the very first point of the object
     * 
     * @return the first point
     */
    public TimeStampPoint getFirstPoint()
    {
        // Throws if stack 0 is missing or empty, for example after clearEndPoints.
        return mEndPointStacks.get(0).get(0);
    }

    /**
     * Method to get the start time offset of a drawing object
     * 
     * @return
     */
    public long getStartTime()
    {
        return getFirstPoint().timeStamp;
    }

    /**
     * Sets the start time for this drawing object
     * 
     * @param time
     */
    public void setStartTime(long time)
    {
        // Only the first point changes; the stamps of later points are not shifted.
        getFirstPoint().timeStamp = time;
    }

    /**
     * Method to get the end time offset of a drawing object
     * 
     * @return
     */
    public long getEndTime()
    {
        return getLastTimeStamp(0);
    }

    /**
     * Gets the time stamp of the top point of the given end point stack.
     * 
     * @param stackNum
     * @return The time stamp of the last point on that stack
     */
    public long getLastTimeStamp(int stackNum)
    {
        // Throws EmptyStackException on an empty stack, where getTopPoint returns null instead.
        return mEndPointStacks.get(stackNum).peek().timeStamp;
    }

    /**
     * Sets the time stamps of all points of this drawing object to zero.
     */
    public void resetTimeStamps()
    {
        for (Stack<TimeStampPoint> stack : mEndPointStacks)
        {
            for (TimeStampPoint pt : stack)
            {
                // Afterwards findPoint returns the top point for every non-negative offset.
                pt.timeStamp = 0;
            }
        }
    }

    /**
     * Gets the X value of the first point of this object
     * 
     * @return
     */
    public double getFirstX()
    {
        return getFirstPoint().x;
    }

    /**
     * Gets the Y value of the first point of this object
     * 
     * @return
     */
    public double getFirstY()
    {
        return getFirstPoint().y;
    }

    /**
     * Gets the original scaling factor of this object (the size of
     * the drawing surface it was in).
     * 
     * @return
     */
    public float getScale()
    {
        return mScale;
    }

    /**
     * Removes all the points in the object to reinit them
     */
    public void clearEndPoints()
    {
        // Leaves no stack 0, so getFirstPoint throws until setEndPoint(0, ...) creates one.
        mEndPointStacks = new ArrayList<Stack<TimeStampPoint>>();
    }

    /**
     * Returns an array of the end point stacks. The index into this
     * stack is very important to the defintion of the stack.
     */
    public ArrayList<Stack<TimeStampPoint>> getEndPointStacks()
    {
        // Returns the live list; changes made by the caller alter this object's points.
        return mEndPointStacks;
    }

    /**
     * Gets the last point on the end point stack
     * Index 0.
     * This is used to know the offset for the next point
     * 
     * @return
     */
    public TimeStampPoint getLastPoint()
    {
        return getTopPoint(0);
    }

    /**
     * Gets the last point on the desired end point stack.
     * This is used to know the offset for the next point.
     * If there are no points on that stack then null is returned.
     * 
     * @return TimeStampPoint at top of stack
     */
    public TimeStampPoint getTopPoint(int stackNum)
    {
        if (mEndPointStacks.get(stackNum).empty())
        {
            return null;
        }
        else
        {
            return mEndPointStacks.get(stackNum).peek();
        }
    }

    public long getLatestTimeStamp()
    {
        // Scans from the highest stack down and takes the top of the first non-empty one. That
        // stamp can be earlier than stack 0's last stamp. Returns -1 when every stack is empty.
        for (int i = mEndPointStacks.size() - 1; i >= 0; i--)
        {
            if (!mEndPointStacks.get(i).empty())
            {
                return mEndPointStacks.get(i).peek().timeStamp;
            }
        }
        return -1;
    }

    /**
     * This resets the remove time stamp so that the Object is no longer considered
     * to be removed.
     */
    public void resetRemoveTimeStamp()
    {
        mRemoveTimeStamp = -1;
    }

    /**
     * @return The time stamp of the event that removed this object, or -1
     */
    public long getRemoveTimeStamp()
    {
        return mRemoveTimeStamp;
    }

    /**
     * Marks this Drawing Object as removed at the given time stamp. If it
     * has already been removed, an error is logged instead.
     * 
     * @param timeStamp
     *            The time stamp of the event that removed this object
     */
    public void setRemoveTimeStamp(long timeStamp)
    {
        // -1 is the not-removed marker, so passing -1 leaves the object unremoved.
        if (!isRemoved())
        {
            mRemoveTimeStamp = timeStamp;
        }
        else
        {
            DebugLogger.logError(this, "Attempt to remove an already removed object: %s", toString());
        }
    }

    /**
     * Checks if the object was removed
     * 
     * @return
     */
    public boolean isRemoved()
    {
        return mRemoveTimeStamp != -1;
    }

    /**
     * Check if the object started at the given time
     * 
     * @param time
     * @return
     */
    public boolean isStartedAt(long time)
    {
        return (time >= getStartTime());
    }

    /**
     * Check if the object has been removed at or before the given timestamp.
     * 
     * @param time
     * @return
     */
    public boolean isRemovedAt(long time)
    {
        // Removal takes effect at its own stamp: at time == mRemoveTimeStamp the object is already
        // hidden.
        return (mRemoveTimeStamp != -1) && (time >= mRemoveTimeStamp);
    }

    /**
     * Indicates whether this object is visible (that is, whether it should be
     * drawn) at the given time.
     * 
     * @param time
     * @return true if this drawing object should be drawn at the given timestamp.
     */
    public boolean isVisibleAt(long time)
    {
        // The visible interval is [start time, remove time).
        return isStartedAt(time) && !isRemovedAt(time);
    }

    /**
     * Determine if this drawing object is valid.
     * 
     * @return
     */
    public boolean isValid()
    {
        return true;
    }

    /**
     * save and restore keep this object's clip from narrowing later objects. The result is true
     * only when the object was drawn, which drawAll uses to track prevObject.
     */
    public boolean drawIfVisible(Canvas canvas, DrawingObject prevObject, int width, int height, long msOffset)
    {
        if (isVisibleAt(msOffset))
        {
            canvas.save();
            applyClipping(canvas, width, height);
            draw(canvas, prevObject, width, height, msOffset);
            canvas.restore();
            return true;
        }
        return false;
    }

    /**
     * Goes through setEndPoint, so same-stamp points may be merged according to the target's rules
     * and mKeepAllPoints.
     */
    private void copyEndPointsFrom(DrawingObject obj)
    {
        for (int i = 0; i < obj.mEndPointStacks.size(); i++)
        {
            for (TimeStampPoint point : obj.mEndPointStacks.get(i))
            {
                setEndPoint(i, point.timeStamp, point.x, point.y);
            }
        }
    }

    /**
     * the method for sorting the drawing objects based on
     * startTime.
     * 
     * @param objectTwo
     * @return
     */
    public int compareStartTimes(DrawingObject objectTwo)
    {
        // if this is earlier, return negative, if later, return pos
        return (int) (getStartTime() - objectTwo.getStartTime());
    }

    /**
     * A simple helper method to keep all the copies workings.
     * 
     * @param object
     */
    protected void copyTo(DrawingObject object)
    {
        // Order matters. initPaints adds an empty stack that clearEndPoints then drops, and
        // copyEndPointsFrom must come after clearEndPoints so that only the source's points
        // remain. The copy is always marked complete.
        object.initPaints(getContext(), mDrawingMode, primaryPaint.getColor(), primaryPaint
                .getStrokeWidth(), secondaryPaint.getColor(), secondaryPaint.getStrokeWidth(),
            getScale());
        object.setComplete(true);
        object.setClipBounds((clipBounds));
        object.setClippingMode(mClippingMode);
        object.clearEndPoints();
        object.setInfo(mInfo.copy());
        object.copyEndPointsFrom(this);
        object.mExportHeight = this.mExportHeight;
        object.mExportWidth = this.mExportWidth;
    }

    public void setClippingMode(int clippingMode)
    {
        mClippingMode = clippingMode;
    }

    public int getClippingMode()
    {
        return mClippingMode;
    }

    /**
     * mClippingMode is a bit set: 1 left, 2 top, 4 right, 8 bottom. Selected sides come from ratio
     * clipBounds times the view size, and the other sides keep the current clip, which clipRect
     * can only narrow. Example: mode 5 with left 0.25 and right 0.75 at width 800 clips x to
     * 200..600.
     */
    protected void applyClipping(Canvas canvas, int width, int height)
    {
        if ((clipBounds != null) && (mClippingMode != 0))
        {
            canvas.getClipBounds(clipBoundsBuffer);

            if ((mClippingMode & 1) != 0)
            {
                clipBoundsBuffer.left = (int) (clipBounds.left * width);
            }
            if ((mClippingMode & 2) != 0)
            {
                clipBoundsBuffer.top = (int) (clipBounds.top * height);
            }
            if ((mClippingMode & 4) != 0)
            {
                clipBoundsBuffer.right = (int) (clipBounds.right * width);
            }
            if ((mClippingMode & 8) != 0)
            {
                clipBoundsBuffer.bottom = (int) (clipBounds.bottom * height);
            }

            canvas.clipRect(clipBoundsBuffer);
        }
    }

    public boolean isRemoveWhenReleased()
    {
        return mRemoveWhenReleased;
    }

    public boolean isAnimated()
    {
        return mIsAnimated;
    }

    public boolean isSingleInstance()
    {
        return mIsSingleInstance;
    }

    /**
     * Scales about the centre 0.5, so a centred drawing stays centred. Example: FILL_WIDTH from
     * 1000x500 to 500x500 gives a ratio of 0.5, so y 0.9 becomes (0.4 * 1 * 0.5) + 0.5 = 0.7.
     */
    private double scaleCoordinate(double coordinate, double ratio,
            double desiredSize, double componentSize)
    {
        return (coordinate - 0.5)
                * (componentSize / desiredSize) * ratio + 0.5;
    }

    /**
     * Executes the drawing operation
     * 
     * @param canvas
     * @param prevObject
     * @param width
     * @param height
     * @param msOffset
     */
    public abstract void draw(Canvas canvas, DrawingObject prevObject, int width, int height,
            long msOffset);

    /**
     * Does nothing here, though the varargs array is still built at each call.
     */
    protected void logDebug(String format, Object... args)
    {
    }
}
