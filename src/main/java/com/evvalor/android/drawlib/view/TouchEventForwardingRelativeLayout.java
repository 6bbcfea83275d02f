/*
 * A RelativeLayout that hands each touch it receives to one registered TouchReceiver, and reports
 * the event as handled when no receiver is set. offsetEventToView lets the receiver move the
 * event's coordinates from this layout's screen position into another view's, as TouchView does
 * before dispatching.
 */
package com.evvalor.android.drawlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class TouchEventForwardingRelativeLayout extends RelativeLayout {

  public static interface TouchReceiver {
    public boolean onTouchForwarded(TouchEventForwardingRelativeLayout rel, MotionEvent event);
  }
  
  private TouchReceiver touchReceiver;
  
  public TouchEventForwardingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public TouchEventForwardingRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setTouchReceiver(TouchReceiver receiver) {
    touchReceiver = receiver;
  }
  
  public void offsetEventToView(MotionEvent event, View view) {
    int loc[] = new int[2];
    getLocationOnScreen(loc);

    int viewLoc[] = new int[2];
    view.getLocationOnScreen(viewLoc);

    // Changes the event in place. Example: layout at screen x 0 and view at x 40 give an offset of
    // -40, so a touch at x 100 becomes 60 for the view.
    event.offsetLocation(loc[0] - viewLoc[0], loc[1] - viewLoc[1]);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean handled = true;

    if (touchReceiver != null) {
      handled = touchReceiver.onTouchForwarded(this, event);
    }

    return handled;
  }
}
