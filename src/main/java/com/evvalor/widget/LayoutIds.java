package com.evvalor.widget;

import com.evvalor.apps.coachseye.free.R;

/**
 * The app's layouts that the widgets use.
 */
public class LayoutIds {
    public static final int playbackFragment = R.layout.texture_view_playback_fragment;
}
