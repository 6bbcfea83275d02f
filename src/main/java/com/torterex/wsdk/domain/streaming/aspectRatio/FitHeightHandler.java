/*
 * Makes the view as tall as the container, its width set by the video's ratio: height 1080 with
 * 1920x1080 video gives width 1920.
 */
package com.torterex.wsdk.domain.streaming.aspectRatio;

import android.view.TextureView;
import android.view.View;

/**
 * The video fills the container's height.
 */
public class FitHeightHandler extends AspectRatioHandler {

    public FitHeightHandler(View container, TextureView view) {
        super(container, view);
    }

    @Override
    protected void resize(int containerWidth, int containerHeight) {
        fitHeight(containerHeight);
    }
}
