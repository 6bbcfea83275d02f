/*
 * Turns raw MotionEvents into per-pointer callbacks for ObjectTouchListener instances. Coordinates
 * are normalised to the view size and, when bounds are set, mapped into that rectangle.
 * handleTouch splits each event by action, replays the historical move samples before the current
 * one, and routes every point through onPointerTouch, which dispatches only while the interpreter
 * is active. When a parent is set, each point is also shifted into the parent view's coordinates
 * and sent through the parent's listeners flagged as forwarded, and this interpreter ignores
 * touches while the parent is dragging. Mode codes 100 and 101 are broadcast when TouchView hands
 * control to another interpreter.
 */
package com.evvalor.android.drawlib.touch;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.evvalor.android.drawlib.model.DrawingObjectSource;
import com.evvalor.utilities.DebugLogger;

import java.util.ArrayList;
import java.util.List;

public class ObjectTouchInterpreter extends InteractionInterpreter {
  
  public static interface ObjectTouchListener {
    /**
     * forwarded is true when the point came from a child interpreter; dispatchPoint ignores the
     * returned boolean.
     */
    public boolean onTouchPoint(int pointerId, double x, double y, int action, boolean forwarded);
    public void onModeChange(int mode);
  }
  
  /**
   * Set for every point dispatched while active, and cleared on up, on cancel and on a state
   * change; children read it through isDragging so they stay silent while this interpreter drags.
   */
  private boolean dragging = false;
  private List<ObjectTouchListener> listeners = new ArrayList<ObjectTouchListener>();
  private ObjectTouchInterpreter parent;
  private DrawingObjectSource source;
  private Rect bounds;
  /**
   * Set by ACTION_CANCEL and cleared only by the next ACTION_DOWN, so every move and up in between
   * is dropped.
   */
  private boolean cancelled;
  
  public ObjectTouchInterpreter(TouchView view, int priority) {
    super(view, priority);
  }
  
  public boolean isDragging() {
    return dragging;
  }
  
  public void addListener(ObjectTouchListener listener) {
    listeners.add(listener);
  }
  
  public void setParent(ObjectTouchInterpreter parent) {
    this.parent = parent;
  }
  
  public TouchView getView() {
    return view;
  }

  public void setSource(DrawingObjectSource source) {
    this.source = source;
  }

  public void setBounds(Rect bounds) {
    this.bounds = bounds;
  }

  @Override
  public void onStateChanged(int prevState) {
    dragging = false;

    // prevState 2 sends both 100 and 101, and prevState 1 sends only 100, each to this
    // interpreter's listeners and to the parent's; any other value sends nothing.
    if (prevState == 2) {
      notifyStateChange(100);
      notifyStateChange(101);
      
      if (parent != null) {
        parent.notifyStateChange(100);
        parent.notifyStateChange(101);
      }
    }
    else if (prevState == 1) {
      notifyStateChange(100);
      
      if (parent != null) {
        parent.notifyStateChange(100);
      }
    }
  }
  
  private void notifyStateChange(int state) {
    for (ObjectTouchListener listener : listeners) {
      listener.onModeChange(state);
    }
  }

  /**
   * Maps a pixel x to a fraction of the view width. With bounds set, that fraction is placed
   * inside the bounds and expressed again over the full width. Example: width 1000, bounds left
   * 200 and width 400, x 500 gives 0.5 and then (200 + 200) / 1000 = 0.4.
   */
  private double scaleX(double x) {
    double scaleX = x / (double)view.getWidth();

    if (bounds == null) {
      return scaleX;
    }

    double boundsScale = ((double)bounds.left + ((double)bounds.width() * scaleX)) / (double)view.getWidth();  
    return boundsScale;
  }
  
  /**
   * Does the same as scaleX along y, using the bounds' top and height.
   */
  private double scaleY(double y) {
    double scaleY = y / (double)view.getHeight();

    if (bounds == null) {
      return scaleY;
    }

    return ((double)bounds.top + ((double)bounds.height() * scaleY)) / (double)view.getHeight();
  }

  /**
   * Runs on the parent object, so scaleX and scaleY use the parent's view size and bounds, not the
   * child's.
   */
  private void forwardToParent(int pointerId, double x, double y, int action
      ) {
    dispatchPoint(pointerId, scaleX(x), scaleY(y), action, true);
  }
  
  /**
   * Does nothing unless active; TouchView marks active the interpreter it currently favours.
   */
  public void onPointerTouch(int pointerId, double x, double y, int action) {
    if (active) {
      dragging = true;
      
      // The parent's listeners get the point first, in parent view coordinates, and only then the
      // local listeners.
      if (parent != null) {
        PointF point = toScreenPoint(x, y);
        parent.forwardToParent(pointerId, point.x, point.y, action);
      }

      dispatchPoint(pointerId, scaleX(x), scaleY(y), action, false);
    }
  }
  
  private int getPointerId(MotionEvent event, int pointIndex) {
    return event.getPointerId(pointIndex);
  }
  
  @Override
  public void handleTouch(MotionEvent event) {
    // While the parent is dragging, this child drops the whole event, including down and cancel,
    // so cancelled and dragging stay as they were.
    if (parent != null && parent.isDragging()) {
      return;
    }
    
    int action = event.getActionMasked();
    
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        cancelled = false;
        for (int i = 0; i < event.getPointerCount(); i++) {
          onPointerTouch(getPointerId(event, i), event.getX(i), event.getY(i), action);
        }
        break;
        
      case MotionEvent.ACTION_UP:
        if (!cancelled) {
          for (int i = 0; i < event.getPointerCount(); i++) {
            onPointerTouch(getPointerId(event, i), event.getX(i), event.getY(i), action);
          }
        }

        // Cleared even when the gesture was cancelled, so a child is not blocked by a stale drag.
        dragging = false;
        break;
        
      case MotionEvent.ACTION_MOVE:
        if (!cancelled) {
          for (int i = 0; i < event.getPointerCount(); i++) {
            // Historical samples are sent before the current position so listeners get the path in
            // time order; getHistoricalX takes the pointer index first, then the history index.
            for (int h = 0; h < event.getHistorySize(); h++) {
              float histX = event.getHistoricalX(i, h);
              float histY = event.getHistoricalY(i, h);

              onPointerTouch(getPointerId(event, i), histX, histY, action);
            }
            
            onPointerTouch(getPointerId(event, i), event.getX(i), event.getY(i), action);
          }
        }
        break;
        
      case MotionEvent.ACTION_CANCEL:
        DebugLogger.logDebugIfEnabled(this, "cwb - Cancelling Current Object!");
        // The cancel notice goes only to local listeners, not to the parent.
        notifyStateChange(100);
        cancelled = true;
        dragging = false;
        break;
        
      case MotionEvent.ACTION_POINTER_DOWN:
      case MotionEvent.ACTION_POINTER_UP:
        if (!cancelled) {
          // Only the pointer that went down or up is reported, found through the action index.
          int pointIndex = event.getActionIndex();
          onPointerTouch(getPointerId(event, pointIndex), event.getX(pointIndex), event.getY(pointIndex), action);
        }
        break;
        
    }
  }

  /**
   * Offsets the point by this view's position relative to parent's view on screen. Needs parent to
   * be non-null.
   */
  private PointF toScreenPoint(double x, double y) {
    int loc[] = new int[2];
    view.getLocationOnScreen(loc);

    int ploc[] = new int[2];
    parent.getView().getLocationOnScreen(ploc);
    
    // Example: child view at screen (100, 50), parent at (20, 10); x 5 becomes 85 and y 3 becomes
    // 43.
    double sx = x + (loc[0] - ploc[0]);
    double sy = y + (loc[1] - ploc[1]);
    
    return new PointF((float)sx, (float)sy);
  }

  private void dispatchPoint(int pointerId, double x, double y, int action, boolean forwarded) {
    for (ObjectTouchListener listener : listeners) {
      listener.onTouchPoint(pointerId, x, y, action, forwarded);
    }
  }

  @Override
  public void reset() {
    // Returns this interpreter and its parent to layer 1; dragging and cancelled are left
    // unchanged.
    endDrag();
    if (parent != null) {
      parent.endDrag();
    }
  }

  private void endDrag() {
    setLayer(1);
  }

}
