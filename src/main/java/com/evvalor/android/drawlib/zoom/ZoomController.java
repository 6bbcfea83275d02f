/*
 * Turns touch input on a view into a zoom and pan transform and reports each change through
 * ZoomListener.onTransformChanged. The transform is a scale plus x and y offsets stored as
 * fractions of the view size. onTouchEvent passes every event to a double-tap detector and a pinch
 * detector, and pans directly on one-finger moves. When the last finger lifts, it starts a
 * SettleAnimation if the view is zoomed out below 1 or scrolled past an edge, while a double tap
 * runs a ZoomAnimation between scale 1 and maxScale. The integer state field is shared by the
 * listeners and both animations, and it decides whether events are ignored, treated as a pan or a
 * pinch, or swallowed while animating.
 */
package com.evvalor.android.drawlib.zoom;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;

public class ZoomController {
    private View view = null;
    private ZoomListener listener = null;

    private GestureDetector gestureDetector = null;
    private ScaleGestureDetector scaleDetector = null;

    private int state = 0; // 0 - disabled, 1 - passthrough, 2 - zoom/pan
    private static final int STATE_DISABLED = 0;
    private static final int STATE_PASSTHROUGH = 1;
    private static final int STATE_ZOOM_PAN = 2;
    private static final int STATE_ANIMATING = 3;

    private float scale = 1.0f;
    /**
     * offsetX times the view width is the content x at the left edge of the visible area, and
     * offsetY works the same way vertically.
     */
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;

    /**
     * -1 means no anchor has been recorded for the current pan, so the first passthrough move only
     * stores the position.
     */
    private float lastTouchX = -1f;
    private float lastTouchY = -1f;

    private float maxScale = 3.0f;
    private float minScale = .75f;

    /**
     * Counter that weighs pan frames against pinch frames within a two-finger gesture; see onScale
     * for how it rises and falls.
     */
    private int zoomStep = 0;

    private SettleAnimation settleAnimation = null;
    private ZoomAnimation zoomAnimation = null;

    public ZoomController(Context context, View view, ZoomListener listener) {
        this.view = view;
        this.listener = listener;

        // The gesture detector gets a do-nothing base listener because only its double-tap
        // callbacks are used.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(doubleTapListener);

        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    /**
     * Replaces the transform without notifying the listener or checking bounds.
     */
    public void applyZoomEvent(ZoomEvent zoomEvent) {
        offsetX = zoomEvent.x;
        offsetY = zoomEvent.y;
        scale = zoomEvent.scale;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // A new touch stops any running animation first, so the finger takes over from wherever
        // the animation left the transform.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            cancelAnimations();
        }

        if (state == STATE_ANIMATING) {
            return true;
        }

        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);

        // Lifting the last finger clears the pan/pinch counter and pulls the view back inside its
        // limits if needed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            zoomStep = 0;
            if (state != STATE_ANIMATING) {
                fixBounds();
            }
        } else if (event.getAction() == MotionEvent.ACTION_POINTER_2_UP) {
            // second pointer lifted
            state = STATE_PASSTHROUGH;
            zoomStep = 0;
        }

        // In disabled mode the detectors above still see the event, but it is reported as not
        // consumed.
        if (state == STATE_DISABLED) {
            return false;
        }

        if (state == STATE_PASSTHROUGH && event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!(lastTouchX == -1f || lastTouchY == -1f)) {
                // Screen-pixel movement is divided by scale to get content pixels, and the sign is
                // reversed so the content follows the finger. Example: at scale 2 a 40 px move to
                // the right gives dx = -20.
                float dx = (lastTouchX - event.getX()) / scale;
                float dy = (lastTouchY - event.getY()) / scale;

                lastTouchX = event.getX();
                lastTouchY = event.getY();

                float maxX = getViewWidth() - getVisibleWidth();
                float maxY = getViewHeight() - getVisibleHeight();

                // A move that would take the visible area past an edge is halved, which gives
                // resistance that fixBounds later undoes. Example: a 1000 px wide view at scale 2
                // allows offsetX * 1000 from 0 to 500.
                dx = offsetX * getViewWidth() + dx < 0
                        || offsetX * getViewWidth() + dx > maxX ? dx / 2 : dx;
                dy = offsetY * getViewHeight() + dy < 0
                        || offsetY * getViewHeight() + dy > maxY ? dy / 2 : dy;

                offsetX += dx / getViewWidth();
                offsetY += dy / getViewHeight();

                listener.onTransformChanged(scale, offsetX, offsetY);
            } else {
                lastTouchX = event.getX();
                lastTouchY = event.getY();
            }
        } else {
            // Any other event drops the anchor, so the next pan starts fresh instead of jumping.
            lastTouchX = -1;
            lastTouchY = -1;
        }

        return true;
    }

    private void cancelAnimations() {
        if (settleAnimation != null && settleAnimation.hasStarted()) {
            settleAnimation.cancel();
        }

        if (zoomAnimation != null && zoomAnimation.hasStarted()) {
            zoomAnimation.cancel();
            zoomAnimation = null;
        }

        // Leaving STATE_ANIMATING here is what lets onTouchEvent process the rest of this gesture.
        if (state == STATE_ANIMATING) {
            state = STATE_PASSTHROUGH;
        }
    }

    /**
     * Starts an eight-step SettleAnimation when scale is below 1, or when either offset lies
     * outside 0 to (view size minus visible size); otherwise it does nothing.
     */
    public void fixBounds() {
        boolean isSettleNeeded = false;
        if (scale < 1) {
            isSettleNeeded = true;
        }

        float maxX = getViewWidth() - getVisibleWidth();
        float maxY = getViewHeight() - getVisibleHeight();

        if (offsetX < 0 || offsetX * getViewWidth() > maxX) {
            isSettleNeeded = true;
        }

        if (offsetY < 0 || offsetY * getViewHeight() > maxY) {
            isSettleNeeded = true;
        }

        if (isSettleNeeded) {
            settleAnimation = new SettleAnimation();
            view.startAnimation(settleAnimation);
        }
    }

    /**
     * Pinch handler that decides frame by frame whether two fingers are pinching or dragging
     * together, and rescales around the focus point when they are pinching.
     */
    ScaleGestureDetector.OnScaleGestureListener scaleListener =
            new ScaleGestureDetector.OnScaleGestureListener() {

                private float focusX;
                private float focusY;

                private RollingSumWindow window = new RollingSumWindow();
                private float spanSum = 0.0f;

                // Treats the gesture as a pan when the focus point moved more than the span changed.
                public boolean isPanGesture(ScaleGestureDetector detector) {
                    // The previous focus comes from the last call or from onScaleBegin, and a
                    // stored 0,0 is treated as unset so it counts as no movement.
                    float lastFocusX = focusX;
                    float lastFocusY = focusY;

                    focusX = detector.getFocusX();
                    focusY = detector.getFocusY();

                    float focusDistance = 0;
                    if (!(lastFocusX == 0 && lastFocusY == 0)) {
                        focusDistance = (float) Math.sqrt(
                                ((focusX - lastFocusX) * (focusX - lastFocusX))
                                        + ((focusY - lastFocusY) * (focusY - lastFocusY)));
                    }

                    // After this add, the window holds the focus movement of the last five frames.
                    window.add(focusDistance);

                    // spanSum carries the span change left over from frames judged as pans, so a
                    // slow pinch builds up until it outweighs the focus movement.
                    float spanDiff = detector.getCurrentSpan() - detector.getPreviousSpan() + spanSum;

                    boolean isPan = window.getSum() > Math.abs(spanDiff);

                    if (isPan) {
                        spanSum = spanDiff;
                    } else {
                        spanSum = 0;
                    }

                    return isPan;
                }

                public boolean onScale(ScaleGestureDetector detector) {
                    // A pan frame clears the window and raises zoomStep by 2, up to 14, and each
                    // pinch frame lowers it by 1. While zoomStep is still 4 or more after that
                    // decrement, pinch frames are passed through as well. Example: after three pan
                    // frames zoomStep is 6, so the next two pinch frames leave 5 and 4 and are
                    // ignored, and the third leaves 3 and scales.
                    if (isPanGesture(detector)) {
                        window.reset();
                        if (zoomStep <= 12) {
                            zoomStep += 2;
                        }
                        state = STATE_PASSTHROUGH;
                        // Returning false makes the detector keep its previous span, so the
                        // ignored span change is folded into the next scale factor.
                        return false;
                    }

                    if (zoomStep > 0) {
                        zoomStep--;
                    }

                    if (zoomStep >= 4) {
                        state = STATE_PASSTHROUGH;
                        return false;
                    }

                    float sf = scale;
                    // Focus position converted to content units, measured from the left and top of
                    // the visible area.
                    float focusX = detector.getFocusX() / scale;
                    float focusY = detector.getFocusY() / scale;

                    scale = scale * detector.getScaleFactor();
                    boolean isClamped = clampScale();

                    // When the scale is clamped, sf becomes the ratio actually applied. Example:
                    // scale 2.9 with factor 1.1 gives 3.19, which is clamped to 3, so sf = 3 /
                    // 2.9, about 1.034.
                    if (isClamped) {
                        sf = scale / sf;
                    } else {
                        sf = detector.getScaleFactor();
                    }

                    float foX = focusX * sf;
                    float foY = focusY * sf;

                    // Shifts each offset by focus times (sf - 1), divided by the view size, so the
                    // content near the fingers stays near them while zooming.
                    offsetX = offsetX - ((focusX - foX) / getViewWidth());
                    offsetY = offsetY - ((focusY - foY) / getViewHeight());

                    listener.onTransformChanged(scale, offsetX, offsetY);

                    state = STATE_ZOOM_PAN;

                    return true;
                }

                // Seeds the focus so the first onScale measures movement from the start of the
                // gesture, and empties the movement window.
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    window.reset();
                    focusX = detector.getFocusX();
                    focusY = detector.getFocusY();

                    state = STATE_ZOOM_PAN;
                    return true;
                }

                public void onScaleEnd(ScaleGestureDetector detector) {
                    // Switching to passthrough lets the remaining finger carry on as a one-finger
                    // pan.
                    state = STATE_PASSTHROUGH;
                }
            };

    GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {

        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent event) {
            // onReset is called on every double tap; below scale 1 nothing is animated and the tap
            // is reported as unhandled.
            listener.onReset();
            if (scale < 1) {
                return false;
            }
            zoomAnimation = new ZoomAnimation(event.getX(), event.getY());
            view.startAnimation(zoomAnimation);

            return true;
        }

        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }
    };

    /**
     * Limits scale to minScale..maxScale and returns whether it had to change it.
     */
    private boolean clampScale() {
        if (scale < minScale) {
            scale = minScale;
            return true;
        }

        if (scale > maxScale) {
            scale = maxScale;
            return true;
        }

        return false;
    }

    /**
     * Width of the visible area in content pixels; at scale 2 a 1000 px view shows 500.
     */
    private float getVisibleWidth() {
        return view.getWidth() / scale;
    }

    private float getVisibleHeight() {
        return view.getHeight() / scale;
    }

    private float getViewWidth() {
        return view.getWidth();
    }

    private float getViewHeight() {
        return view.getHeight();
    }

    /**
     * Double-tap zoom run as a 1 ms animation repeated steps times, where each repeat advances the
     * transform by one step in onAnimationRepeat.
     */
    class ZoomAnimation extends Animation implements Animation.AnimationListener {
        private int duration = 1;
        private float targetScale;
        private float targetX;
        private float targetY;

        /**
         * The start point is the content-space center of what is visible when the animation is
         * created.
         */
        private float startX = offsetX * getViewWidth() + (getVisibleWidth() / 2);
        private float startY = offsetY * getViewHeight() + (getVisibleHeight() / 2);
        private float startScale = scale;

        private int steps;
        private int remaining;

        public ZoomAnimation(float eventX, float eventY) {
            // A scale of exactly 1 zooms in to maxScale toward the tap point, and any other scale
            // zooms back out to 1 centered on the view.
            if (startScale == 1) {
                targetScale = maxScale;
                targetX = eventX;
                targetY = eventY;
            } else {
                targetScale = 1;
                targetX = getViewWidth() / 2f;
                targetY = getViewHeight() / 2f;
            }

            // Uses five steps per unit of scale change, kept between 3 and 21. Example: going from
            // 1 to 3 gives 10 steps.
            steps = Math.max((int) (Math.abs(startScale - targetScale) * 5), 3);
            steps = Math.min(steps, 21);
            remaining = steps;

            this.setAnimationListener(this);
            this.setDuration(duration);
            this.setRepeatCount(steps);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // After a full zoom-out the transform is snapped to exactly scale 1 with zero offsets,
            // which removes float error. remaining above zero means the run was cut short, so no
            // snap happens.
            if (targetScale == 1 && remaining == 0) {
                scale = 1;
                offsetX = 0;
                offsetY = 0;
                listener.onTransformChanged(scale, offsetX, offsetY);
            }

            if (state == STATE_ANIMATING) {
                state = STATE_PASSTHROUGH;
            }

            // fixBounds catches any values still left out of range.
            fixBounds();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            remaining--;

            // Multiplying by the steps-th root of target/start on each repeat reaches the target
            // after all steps, so the zoom speed looks even. Example: going from 1 to 3 in 10
            // steps multiplies by about 1.116 each step.
            float trans = (float) Math.pow(targetScale / startScale, 1.0f / steps);
            scale = scale * trans;
            clampScale();

            // Fraction done, from 1/steps up to 1, so the visible center moves linearly from start
            // to target.
            float step = (float) (steps - remaining) / (float) steps;

            float actualX = startX + (((targetX - startX)) * step);
            float actualY = startY + (((targetY - startY)) * step);

            // Converts the wanted center back into a left/top offset, then clamps it so the
            // animation never shows past an edge.
            offsetX = (actualX - (getVisibleWidth() / 2)) / getViewWidth();
            offsetY = (actualY - (getVisibleHeight() / 2)) / getViewHeight();

            float maxX = getViewWidth() - getVisibleWidth();
            float maxY = getViewHeight() - getVisibleHeight();

            if (offsetX < 0) {
                offsetX = 0;
            } else if (offsetX * getViewWidth() > maxX) {
                offsetX = maxX / getViewWidth();
            }

            if (offsetY < 0) {
                offsetY = 0;
            } else if (offsetY * getViewHeight() > maxY) {
                offsetY = maxY / getViewHeight();
            }

            listener.onTransformChanged(scale, offsetX, offsetY);
        }

        @Override
        public void onAnimationStart(Animation animation) {
            state = STATE_ANIMATING;
        }
    }

    /**
     * Pulls scale back up to at least 1 and the offsets back inside their range over eight 1 ms
     * repeats.
     */
    class SettleAnimation extends Animation implements Animation.AnimationListener {
        private int duration = 1;
        private int steps = 8;
        private int remaining = steps;

        public SettleAnimation() {
            this.setAnimationListener(this);
            this.setDuration(duration);
            this.setRepeatCount(steps);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (scale < 1) {
                // Dividing the gap by remaining closes it evenly and exactly: on the last repeat
                // remaining is 1, so scale becomes 1.
                scale = scale + ((1 - scale) / remaining);
            }

            // farPushback is 0.33 until remaining drops to 2, and then remaining/8. Each offset
            // correction takes the larger of that share of the overshoot or an even share, and the
            // last repeat, with remaining 1, removes all of it. Example: an overshoot of 0.3 with
            // remaining 8 moves by 0.099.
            float farPushback = Math.min((float) remaining / (float) steps, 0.33f);
            float maxX = getViewWidth() - getVisibleWidth();
            float maxY = getViewHeight() - getVisibleHeight();

            // Both tests can hold only when maxX is negative, which happens below scale 1; in that
            // case the offset is eased evenly toward 0.
            if (offsetX < 0 && offsetX * getViewWidth() > maxX) {
                offsetX = offsetX + ((0 - offsetX) / remaining);
            } else if (offsetX < 0) {
                float overshootX = (0 - offsetX);
                offsetX = offsetX + Math.max(overshootX * farPushback, overshootX / remaining);
            } else if (offsetX * getViewWidth() > maxX) {
                float overshootX = (offsetX * getViewWidth()) - maxX;
                offsetX = offsetX - (Math.max(overshootX * farPushback, overshootX / remaining))
                        / getViewWidth();
            }

            if (offsetY < 0 && offsetY * getViewHeight() > maxY) {
                offsetY = offsetY + ((0 - offsetY) / remaining);
            } else if (offsetY < 0) {
                float overshootY = (0 - offsetY);
                offsetY = offsetY + Math.max(farPushback * overshootY, overshootY / remaining);
            } else if (offsetY * getViewHeight() > maxY) {
                float overshootY = (offsetY * getViewHeight()) - maxY;
                offsetY = offsetY - (Math.max(farPushback * overshootY, overshootY / remaining))
                        / getViewHeight();
            }

            remaining--;

            listener.onTransformChanged(scale, offsetX, offsetY);
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Receives the transform after every change, with the offsets given as fractions of the view
     * size.
     */
    public interface ZoomListener {
        public boolean onTransformChanged(float scale, float offsetX, float offsetY);

        public void onReset();
    }
}
