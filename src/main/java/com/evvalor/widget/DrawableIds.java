package com.evvalor.widget;

import com.evvalor.apps.coachseye.free.R;

/**
 * The app's drawables that the widgets use.
 */
public class DrawableIds {
    public static final int fitCenterIcon = R.drawable.ic_fit_center;
    public static final int centerCropIcon = R.drawable.ic_center_crop;
}
