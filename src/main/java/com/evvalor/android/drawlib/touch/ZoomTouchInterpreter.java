/*
 * Wraps a ZoomController to turn pinch and pan gestures into a scale and a translation, and
 * competes with the other interpreters through its layer. The controller reports transforms
 * through zoomCallback. That callback raises the layer to 2 once the scale moves more than 0.01
 * from the stored zoom, and only while active does it store the values and notify ZoomListeners
 * with the configured flags. Pan values are clamped to plus or minus 3 before every notification.
 * setInteractionMode and reset move the layer between 0, 1 and 2, so panning mode with a zoomed
 * view outranks layer-1 interpreters.
 */
package com.evvalor.android.drawlib.touch;

import android.content.Context;
import android.view.MotionEvent;

import com.evvalor.android.drawlib.zoom.ZoomController;
import com.evvalor.android.drawlib.zoom.ZoomEvent;

import java.util.ArrayList;
import java.util.List;

public class ZoomTouchInterpreter extends InteractionInterpreter {

  private List<ZoomListener> zoomListeners = new ArrayList<ZoomListener>();
  private final ZoomController zoomGesture;
  private float zoom = 1.0f;
  private float panX = 0.0f, panY = 0.0f;
  private int listenerFlags = 0;
  private ZoomInteractionMode interactionMode = ZoomInteractionMode.MODE_NONE;

  public static enum ZoomInteractionMode {
    MODE_PANNING,
    MODE_NONE
  }

  public static interface ZoomListener {
    public boolean onZoom(ZoomEvent zoomEvent, int flags);
  }

  private ZoomController.ZoomListener zoomCallback = new ZoomController.ZoomListener() {

    @Override
    public boolean onTransformChanged(float scale, float transX, float transY) {
      // Example: stored zoom 1.0 and reported scale 1.2 raise this interpreter to layer 2 even
      // before it is active, letting it win TouchView's next re-selection.
      if (Math.abs(scale - zoom) > .01) {
        setLayer(2);
      }

      if (active) {
        zoom = scale;
        panX = transX;
        panY = transY;
        notifyZoomListeners();
      }

      return true;
    }

    @Override
    public void onReset() {
      setLayer(2);
      // TouchView passes this state 2 to the displaced interpreter's onStateChanged when zoom
      // takes over.
      ZoomTouchInterpreter.this.state = 2;
    }

  };

  public ZoomTouchInterpreter(Context context, TouchView view, int priority) {
    super(view, priority);
    zoomGesture = new ZoomController(context, view, zoomCallback);
  }

  public void addZoomListener(ZoomListener listener) {
    zoomListeners.add(listener);
  }

  public void setListenerFlags(int flags) {
    listenerFlags = flags;
  }

  public void applyZoomEvent(ZoomEvent zoomEvent) {
    panX = zoomEvent.x;
    panY = zoomEvent.y;
    zoom = zoomEvent.scale;

    zoomGesture.applyZoomEvent(zoomEvent);
    notifyZoomListeners();
  }

  public ZoomEvent getZoomEvent() {
    return new ZoomEvent(panX, panY, zoom);
  }

  public void setInteractionMode(ZoomInteractionMode mode) {
    interactionMode = mode;
    if (mode == ZoomInteractionMode.MODE_NONE) {
      // Mode none puts zoom in layer 0, below the default layer 1, so other interpreters win while
      // it is off.
      zoomGesture.setState(0);
      setLayer(0);
    }
    else {
      zoomGesture.setState(1);
      setLayer(2);
    }
  }

  public ZoomInteractionMode getInteractionMode() {
    return interactionMode;
  }

  @Override
  public void handleTouch(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      state = 1;
    }
    zoomGesture.onTouchEvent(event);
  }

  public void notifyZoomListeners() {
    clampZoom();
    for (ZoomListener listener : zoomListeners) {
      listener.onZoom(new ZoomEvent(panX, panY, zoom), listenerFlags);
    }
  }

  public void clampZoom() {
    // Example: panX -4.5 becomes -3.0 and 2.0 stays 2.0; zoom itself is never clamped here.
    panX = Math.signum(panX) * Math.min(3.0f, Math.abs(panX));
    panY = Math.signum(panY) * Math.min(3.0f, Math.abs(panY));
  }

  @Override
  public void reset() {
    // At zoom 1 the listeners are notified again on every reset, which TouchView triggers at each
    // down.
    if (zoom == 1.0f) {
      notifyZoomListeners();
    }
    
    if (interactionMode == ZoomInteractionMode.MODE_NONE || zoom == 1.0f) {
      setLayer(1);
    }
    else if (interactionMode == ZoomInteractionMode.MODE_PANNING) {
          setLayer(2);
    }
  }

  @Override
  public void onStateChanged(int prevState) {
  }
}
