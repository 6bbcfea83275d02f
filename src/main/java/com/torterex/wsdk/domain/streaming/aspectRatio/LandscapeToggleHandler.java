package com.torterex.wsdk.domain.streaming.aspectRatio;

import android.view.TextureView;
import android.view.View;

import com.torterex.wsdk.R;

/**
 * In landscape the video fills the container's height, in portrait its width, so the whole picture
 * is always shown.
 */
public class LandscapeToggleHandler extends AspectRatioHandler {

    public LandscapeToggleHandler(View container, TextureView view) {
        super(container, view);
    }

    @Override
    protected void resize(int containerWidth, int containerHeight) {
        if (mContainer.getResources().getBoolean(R.bool.is_landscape)) {
            fitHeight(containerHeight);
        } else {
            fitWidth(containerWidth);
        }
    }
}
