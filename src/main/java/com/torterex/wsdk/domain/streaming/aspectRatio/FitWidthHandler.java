/*
 * Resizes the video view by passing only the container's width to the inherited fitWidth; the
 * container height that resize receives goes unused.
 */
package com.torterex.wsdk.domain.streaming.aspectRatio;

import android.view.TextureView;
import android.view.View;

/**
 * The video fills the container's width.
 */
public class FitWidthHandler extends AspectRatioHandler {

    public FitWidthHandler(View container, TextureView view) {
        super(container, view);
    }

    @Override
    protected void resize(int containerWidth, int containerHeight) {
        fitWidth(containerWidth);
    }
}
