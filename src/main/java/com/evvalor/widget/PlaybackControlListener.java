package com.evvalor.widget;

/**
 * The host of a MediaController, told when the controls show and hide so it can show its own
 * buttons with them.
 */
public interface PlaybackControlListener {
    void setZoomButtonVisible(boolean show);
}
