package com.evvalor.android.drawlib.drawingobject;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.evvalor.android.drawlib.model.AnnotationEvent;
import com.evvalor.android.drawlib.model.AnnotationListener;
import com.evvalor.android.drawlib.model.DrawingObjectSource;
import com.evvalor.android.drawlib.touch.ObjectTouchInterpreter;
import com.evvalor.android.drawlib.touch.ZoomTouchInterpreter;
import com.evvalor.android.drawlib.zoom.ZoomEvent;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.TimeProvider;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Keeps three lists. allObjects holds every created or loaded object, including undone ones, until
 * syncAllObjects. undoStack holds the objects currently in the annotation, and getDrawingObjects
 * returns it. redoStack holds objects from createMatchingObject for each undo.
 */
public class DrawingObjectController implements DrawingObjectSource, ZoomTouchInterpreter.ZoomListener,
        ObjectTouchInterpreter.ObjectTouchListener {

    private final Context context;
    private Set<AnnotationListener> listeners;

    private TimeProvider clock = null;
    private boolean suspended;

    private final DrawingObjectFactory toolProvider;

    private RectF clipBounds;
    private int layer = 0;

    // these track the objects
    private DrawingObjectList allObjects;
    private DrawingObjectList undoStack;
    private DrawingObjectList redoStack;

    // Track the current zoom
    private float zoomScale = 1.0f;

    /**
     * Instantiates a new object controller.
     *
     * @param provider - source for scaling and object creation
     */
    public DrawingObjectController(final Context ctx, final DrawingObjectFactory provider) {
        context = ctx;

        // Init the object stacks
        allObjects = new DrawingObjectList();
        undoStack = new DrawingObjectList();
        redoStack = new DrawingObjectList();

        // state flags
        listeners = new HashSet<AnnotationListener>();
        suspended = false;
        toolProvider = provider;
    }

    /**
     * Applies only to objects created after this call.
     */
    public void setClipBounds(RectF bounds) {
        clipBounds = bounds;
    }

    public void setLayer(int clippingLayer) {
        layer = clippingLayer;
    }

    public void finishAll() {
        for ( DrawingObject object : allObjects ) {
            object.resetTimeStamps();
        }
    }

    /**
     * Rebuilds allObjects from undoStack. Undone, cleared and released objects are dropped from
     * it.
     */
    public void syncAllObjects() {
        allObjects = new DrawingObjectList(undoStack);
    }

    public void addListener(AnnotationListener listener) {
        listeners.add(listener);
    }

    /**
     * The listeners are a HashSet, so the call order is not defined and a listener added twice is
     * called once.
     */
    public void notifyListeners(AnnotationEvent event) {
        if (!listeners.isEmpty()) {
            for (AnnotationListener listener : listeners) {
                listener.onAnnotationEvent(event);
            }
        }
    }

    public Stack<DrawingObject> getRedoStack() {
        return redoStack;
    }

    /**
     * Objects are pushed in iteration order, so the last element of the collection is the first
     * one redo restores.
     */
    public void setRedoStack(Collection<DrawingObject> redoObjects) {
        redoStack.clear();
        for (DrawingObject o : redoObjects) {
            redoStack.push(o);
        }
    }

    /**
     * @return all objects
     */
    public DrawingObjectList getAllObjects() {
        return allObjects;
    }

    @Override
    public List<DrawingObject> getDrawingObjects() {
        return undoStack;
    }

    @Override
    public DrawingObject getCurrentObject() {
        // This reads allObjects, not undoStack, so an object taken off undoStack on release is
        // still the current object.
        return allObjects.empty() ? null : allObjects.peek();
    }

    public int getUndoCount() {
        return undoStack.size();
    }

    public DrawingObject peekRedo() {
        return redoStack.empty() ? null : redoStack.peek();
    }

    public DrawingObject peekUndo() {
        return undoStack.empty() ? null : undoStack.peek();
    }

    public void suspend() {
        suspended = true;
    }

    public void resume() {
        suspended = false;
    }

    @Override
    public boolean onTouchPoint(final int pointerId, final double x, final double y, final int eventId, boolean usePlaceholder) {
        // While suspended, events are reported as consumed but nothing changes and no listener is
        // notified.
        if (suspended) { return true; }

        AnnotationEvent event = AnnotationEvent.NONE;

        final Integer objectType = toolProvider.getObjectType();
        switch (eventId) {
            case MotionEvent.ACTION_DOWN:
                // With no tool selected nothing is created, and listeners still receive NONE.
                if (objectType != null) {
                    event = AnnotationEvent.CREATED;
                    // create the object and initialize it
                    float[] scales = DrawingObjectFactory.computeScaleFactors(zoomScale, toolProvider.getWidth(), toolProvider.getHeight());
                    final DrawingObject newObject = toolProvider.createDrawingObject(scales[0], scales[1], zoomScale);
                    // An invalid object on a placeholder touch gets -1,-1 instead of the touch
                    // coordinates.
                    if (usePlaceholder && !newObject.isValid()) {
                        newObject.resetStartPoint(currentTime(), -1, -1);
                        newObject.setEndPoint(pointerId, currentTime(), -1, -1);
                    } else {
                        newObject.resetStartPoint(currentTime(), x, y);
                        newObject.setEndPoint(pointerId, currentTime(), x, y);
                    }
                    if (clipBounds != null) {
                        newObject.setClipBounds(clipBounds);
                        newObject.setClippingMode(layer);
                    }
                    addObject(newObject);
                    // A new object makes any pending redo unreachable.
                    redoStack.clear();
                }
                break;
            case MotionEvent.ACTION_UP:
                // when the user's finger is lifted, release the object
                DrawingObject current = getCurrentObject();
                if (current != null) {
                    event = AnnotationEvent.COMPLETE;
                    if (!current.isComplete()) {
                        current.setComplete(true);
                    }
                    // If the object should remove itself when released
                    if (current.isRemoveWhenReleased()) {
                        current.setRemoveTimeStamp(currentTime());
                        // remove the objects
                        undoStack.remove(current);
                    }
                }
                break;
            // 100 and 101 are not MotionEvent actions. They arrive through onModeChange.
            case 100:
                event = AnnotationEvent.CANCELLED;
                cancelCurrent();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                event = AnnotationEvent.IN_PROGRESS;
                final DrawingObject curr = getCurrentObject();
                if (curr != null) {
                    if (usePlaceholder && !curr.isValid()) {
                        curr.setEndPoint(pointerId, currentTime(), -1, -1);
                    } else {
                        curr.setEndPoint(pointerId, currentTime(), x, y);
                    }
                }
                break;
            case 101:
                // discard the newest object if it was created within the double tap timeout
                DrawingObject newestObject = getCurrentObject();
                // This compares against wall-clock time, not the TimeProvider used for time
                // stamps.
                if ( newestObject != null && System.currentTimeMillis() - newestObject.getCreationTime() < ViewConfiguration.getDoubleTapTimeout() ) {
                    allObjects.remove(newestObject);
                    undoStack.remove(newestObject);
                }
                break;
            default:
                break;
        }

        notifyListeners(event);
        return true;
    }

    public Integer getCurrentTool() {
        return toolProvider.getObjectType();
    }

    /**
     * Cancel the current drawing object (if any).
     */
    public void cancelCurrent() {
        DrawingObject obj = getCurrentObject();
        // Only an unfinished object can be cancelled. It is taken out of both lists.
        if ((obj != null) && !obj.isComplete()) {
            allObjects.remove(obj);
            undoStack.remove(obj);
            notifyListeners(AnnotationEvent.CANCELLED);
        }
    }

    @Override
    public boolean onZoom(final ZoomEvent zoomEvent, final int flags) {
        // keep track of the current scale
        zoomScale = zoomEvent.scale;

        return true;
    }

    /**
     * Erases all drawing objects.
     */
    public void clear() {
        // release any objects we've added to the undo stack
        while (!undoStack.isEmpty()) {
            // remove the object from the stack
            DrawingObject obj = undoStack.pop();

            // un-render it (in case we undo later)
            obj.setRemoveTimeStamp(currentTime());
            obj.setComplete(true);
        }
        // clear redo
        redoStack.clear();

        notifyListeners(AnnotationEvent.CLEARED);
    }

    private long currentTime() {
        // With no clock every time stamp is 0.
        return clock == null ? 0 : clock.getTime();
    }

    /**
     * @return are there undone object or strokes
     */
    public boolean hasRedo() {
        return !redoStack.isEmpty();
    }

    /**
     * Adds an object to the current annotation and the undo stack. For single-instance objects, earlier
     * objects of the same class that are still shown get a remove time stamp.
     *
     * @param obj - object to add
     */
    private void addObject(DrawingObject obj) {
        // The class must match exactly, so subclasses do not count. Objects already removed keep
        // their earlier remove time stamp.
        if (obj.isSingleInstance()) {
            // remove all matching previous
            for ( DrawingObject o : undoStack ) {
                if (o.getClass() == obj.getClass()) {
                    if (!o.isRemoved()) {
                        o.setRemoveTimeStamp(currentTime());
                    }
                }
            }
        }
        allObjects.push(obj);
        undoStack.push(obj);
    }

    /**
     * Redo the most recent stroke (if possible).
     *
     * @return true if the point was redone, see {@link DrawingObjectController#hasRedo()}
     */
    public boolean redo() {
        // The object restarts at the current time. addObject pushes it onto allObjects too and
        // applies the single-instance rule again.
        boolean redone = false;

        if (hasRedo()) {
            redone = true;
            // get the DrawingObject from the redo stack, restart it and re-add it to the undo stack
            final DrawingObject next = redoStack.pop();
            next.setStartTime(currentTime());
            next.resetRemoveTimeStamp();
            addObject(next);
            notifyListeners(AnnotationEvent.REDO);
        }

        return redone;
    }

    /**
     * Undo the most recent stroke (if possible).
     *
     * @return true if a stroke was discarded, see {@link DrawingObjectController#hasUndo()}
     */
    public boolean undo() {
        boolean undone = false;

        if (hasUndo()) {
            undone = true;

            // remove the last object (rub out)
            final DrawingObject obj = undoStack.pop();
            final DrawingObject matchingObject = toolProvider.createMatchingObject(obj);
            redoStack.push(matchingObject);
            obj.setRemoveTimeStamp(currentTime());
            obj.setComplete(true);

            // go through the undo stack and look for another drawing object of the same type
            if (obj.isSingleInstance()) {
                // restore previous instance of an object (if we removed it)
                for (int index = (undoStack.size() - 1); index >= 0; --index) {
                    // go through the list backwards
                    final DrawingObject otherObj = undoStack.get(index);
                    DebugLogger.logDebugIfEnabled(this, "Existing Object: %s", otherObj.toString());
                    if (otherObj.getClass() == obj.getClass()) {
                        DebugLogger.logDebugIfEnabled(this, "Restoring: %s", otherObj.toString());
                        otherObj.resetRemoveTimeStamp();
                        break; // break once we've restored the first object.
                    }
                }
            }
            notifyListeners(AnnotationEvent.UNDO);
        }

        return undone;
    }

    /**
     * @return true if there is a stroke to undo
     */
    public boolean hasUndo() {
        return !undoStack.isEmpty();
    }

    /**
     * Removed objects go only into allObjects. The redo stack is left as it is.
     */
    public void loadObjects(Collection<DrawingObject> objects) {
        allObjects.clear();
        undoStack.clear();
        for (DrawingObject o : objects) {
            allObjects.add(o);
            if (!o.isRemoved()) {
                undoStack.add(o);
            }
        }

        notifyListeners(AnnotationEvent.BATCH);
    }

    public void setClock(final TimeProvider timer) {
        clock = timer;
    }

    public void release() {
        // Does not apply to this class
    }

    @Override
    public void onModeChange(int newMode) {
        // Pass the new mode on as the event id of a touch point
        onTouchPoint(0, 0, 0, newMode, false);
    }

}
