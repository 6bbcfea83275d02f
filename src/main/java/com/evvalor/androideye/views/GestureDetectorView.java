package com.evvalor.androideye.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that hands the touches of the view it is set on to a gesture detector, so a
 * subclass only overrides the gestures it wants (single tap, double tap, long press...).
 */
public class GestureDetectorView extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	private final GestureDetector detector;

	public GestureDetectorView(Context context) {
		detector = new GestureDetector(context, this);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Claims the gesture, or the detector sees nothing after the first touch.
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
