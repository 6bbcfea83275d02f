/*
 * Turns raw sensor angles into 90-degree steps and counter-rotates registered views, combining
 * each step with the display rotation from DeviceUtils.getRotation. The first known reading snaps
 * every view into place; later step changes animate views added as rotated, snap the rest, then
 * pass the new angle to the optional callback. lastRotation holds the last step and stays null
 * until that first reading.
 */
package com.evvalor.utilities;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.View;

import java.util.Collection;
import java.util.LinkedList;

public class OrientationListener extends OrientationEventListener {

    public interface OrientationCallback {
        void onOrientationCorrected(int newAngle);
    }

    /**
     * Each entry covers 15 degrees and is indexed by orientation / 15: 50 gives index 3 and 90,
     * 320 gives index 21 and 0.
     */
    private static final int[] ORIENTATION_BUCKETS = {0, 0, 0, // 0-44
                                                      90, 90, 90, 90, 90, 90, // 45-134
                                                      180, 180, 180, 180, 180, 180, // 135-224
                                                      270, 270, 270, 270, 270, 270, // 225-314
                                                      0, 0, 0 // 315-359
    };

    private final LinkedList<View> rotatedViews;
    private final LinkedList<View> unrotatedViews;

    private final Context context;
    private OrientationCallback callback;
    private Integer lastRotation;

    public OrientationListener(final Context context) {
        super(context);
        this.rotatedViews = new LinkedList<View>();
        this.unrotatedViews = new LinkedList<View>();
        this.context = context;
    }

    public void setCallback(final OrientationCallback callback) {
        this.callback = callback;
    }

    public void addView(final View view, final boolean rotated) {
        if (view == null) {
            throw new NullPointerException();
        }
        if (rotated) {
            this.rotatedViews.add(view);
        }
        else {
            this.unrotatedViews.add(view);
        }
        // Views added after a reading take the current corrected angle at once instead of waiting
        // for the next change.
        if (this.lastRotation != null) {
            view.setRotation(computeCorrectedAngle(this.lastRotation));
        }
    }

    @Override
    public void onOrientationChanged(final int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }

        final int newRotation = bucketFor(orientation);
        if (this.lastRotation == null || newRotation != this.lastRotation) {
            final int newAngle = computeCorrectedAngle(newRotation);
            if (this.lastRotation == null) {
                setViewsRotation(this.rotatedViews, newAngle);
                setViewsRotation(this.unrotatedViews, newAngle);
            }
            else {
                animateViewsRotation(this.rotatedViews, newAngle);
                setViewsRotation(this.unrotatedViews, newAngle);
            }
            this.lastRotation = newRotation;
            if (this.callback != null) {
                this.callback.onOrientationCorrected(newAngle);
            }
        }

    }

    private int bucketFor(final int orientation) {
        return ORIENTATION_BUCKETS[orientation / 15];
    }

    private void setViewsRotation(final Collection<View> views, final int angle) {
        for (final View view : views) {
            view.setRotation(angle);
        }
    }

    private void animateViewsRotation(final Collection<View> views, final int angle) {
        // The modulo turns a 360 from computeCorrectedAngle into 0 before the wrap checks.
        int updatedAngle = angle % 360;
        for (final View view : views) {
            updatedAngle = adjustForWrap(updatedAngle, view);
            view.animate().rotation(updatedAngle);
        }
    }

    // Avoids animating the long way around when crossing between 0 and 360 degrees
    private int adjustForWrap(int updatedAngle, final View view) {
        // A view at 360 going to 90 is reset to 0 so it turns forward 90; one at 270 going to 0
        // targets 360; one at 0 going to 270 first jumps to 360 and turns back 90.
        if ((view.getRotation() == 360) && (updatedAngle == 90)) {
            view.setRotation(0);
        }
        else if ((view.getRotation() == 270) && (updatedAngle == 0)) {
            updatedAngle = 360;
        }
        else if ((view.getRotation() == 0) && (updatedAngle == 270)) {
            view.setRotation(360);
        }
        return updatedAngle;
    }

    /**
     * With DeviceUtils.getRotation returning 0, step 90 gives 270 and step 0 gives 360 rather than
     * 0.
     */
    public int computeCorrectedAngle(final int rotation) {
        return 360 - ((rotation + DeviceUtils.getRotation(this.context)) % 360);
    }
}
