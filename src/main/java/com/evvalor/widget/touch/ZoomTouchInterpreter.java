/*
 * Turns touch events into zoom and pan values through a ZoomGestureDetector and publishes them,
 * with pan clamped, to ZoomEventListeners along with the interaction flags. The interaction mode
 * sets the detector mode and this interpreter's level, and the gesture listener raises the level
 * to 2 once the zoom moves by more than 0.01. Gesture values are applied only while this
 * interpreter is top, and applyZoomEvent sets values programmatically and keeps the detector in
 * step.
 */
package com.evvalor.widget.touch;

import android.content.Context;
import android.view.MotionEvent;

import com.evvalor.widget.zoom.ZoomEvent;
import com.evvalor.widget.zoom.ZoomGestureDetector;
import com.evvalor.widget.zoom.ZoomGestureListener;

import java.util.ArrayList;
import java.util.List;

public class ZoomTouchInterpreter extends TouchInterpreter {

    public enum ZoomInteractionMode {
        /**
         * The user can pan and zoom the view with gestures.
         */
        MODE_PANNING,

        /**
         * Gestures do not pan or zoom the view; it can only be changed programmatically.
         */
        MODE_NONE
    }

    private List<ZoomEventListener> listeners = new ArrayList<ZoomEventListener>();

    private ZoomGestureListener gestureListener = new ZoomGestureListener() {
        @Override
        public boolean onZoom(float zoom, float panX, float panY) {
            // A change above 0.01 raises the level even when this interpreter is not top.
            if (Math.abs(zoom - zoomScale) > 0.01) {
                setLevel(2);
            }

            // Only the top interpreter applies gesture values and notifies listeners.
            if (top) {
                zoomScale = zoom;
                ZoomTouchInterpreter.this.panX = panX;
                ZoomTouchInterpreter.this.panY = panY;
                notifyListeners();
            }
            return true;
        }

        @Override
        public void onGestureEnd() {
            setLevel(2);
            state = 2;
        }
    };

    /**
     * Start at scale 1 with no pan; reset treats a scale of exactly 1 specially.
     */
    float zoomScale = 1, panX = 0, panY = 0;

    private int interactionFlags = 0;

    private ZoomInteractionMode interactionMode = ZoomInteractionMode.MODE_NONE;

    private final ZoomGestureDetector zoomDetector;

    public ZoomTouchInterpreter(Context context, TouchView view, int priority) {
        super(view, priority);
        zoomDetector = new ZoomGestureDetector(context, view, gestureListener);
    }

    public void addListener(ZoomEventListener listener) {
        listeners.add(listener);
    }

    public void setInteractionFlags(int flags) {
        interactionFlags = flags;
    }

    /**
     * Keeps the detector in step so the next gesture continues from these values, then notifies
     * listeners, which also clamps the pan.
     */
    public void applyZoomEvent(ZoomEvent event) {
        panX = event.panX;
        panY = event.panY;
        zoomScale = event.zoom;
        zoomDetector.setZoom(event);
        notifyListeners();
    }

    public ZoomEvent getZoomEvent() {
        return new ZoomEvent(panX, panY, zoomScale);
    }

    public void setInteractionMode(ZoomInteractionMode mode) {
        interactionMode = mode;
        if (interactionMode == ZoomInteractionMode.MODE_NONE) {
            zoomDetector.setMode(0);
            setLevel(0);
        } else {
            zoomDetector.setMode(1);
            setLevel(2);
        }

    }

    public ZoomInteractionMode getInteractionMode() {
        return interactionMode;
    }

    @Override
    public void handleTouch(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // state becomes 1 when a gesture begins and 2 when the detector reports its end.
            state = 1;
        }

        zoomDetector.onTouchEvent(e);
    }

    @Override
    public void onStateChanged(int state) {
    }

    public void notifyListeners() {
        clampPan();
        for (ZoomEventListener listener : listeners) {
            // Each listener gets its own ZoomEvent built from the clamped values.
            listener.onZoomEvent(new ZoomEvent(panX, panY, zoomScale), interactionFlags);
        }
    }

    /**
     * Clamps the pan offsets to the range [-3, 3]
     */
    public void clampPan() {
        // Keeps the sign and caps the magnitude: -4.5 becomes -1 * min(3, 4.5) = -3, 2 stays 2,
        // and 0 stays 0 because signum(0) is 0.
        panX = Math.signum(panX) * Math.min(3, Math.abs(panX));
        panY = Math.signum(panY) * Math.min(3, Math.abs(panY));
    }

    @Override
    public void reset() {
        // At scale 1, listeners are notified again with the clamped pan.
        if (zoomScale == 1) notifyListeners();

        // Level 1 when gestures are disabled or the view is unzoomed; level 2 only while panning
        // is enabled and zoomed.
        if (interactionMode == ZoomInteractionMode.MODE_NONE || zoomScale == 1) {
            setLevel(1);
        } else if (interactionMode == ZoomInteractionMode.MODE_PANNING) {
            setLevel(2);
        }

    }
}
