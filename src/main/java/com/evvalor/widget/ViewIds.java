package com.evvalor.widget;

import com.evvalor.apps.coachseye.free.R;

/**
 * The ids of the views that the widgets look up in their layouts.
 */
public class ViewIds {
    public static final int container = R.id.container;
    public static final int textureView = R.id.textureView;
    public static final int mediaController = R.id.mediaController;
    public static final int zoomButton = R.id.zoomButton;
    public static final int errorView = R.id.errorView;
}
