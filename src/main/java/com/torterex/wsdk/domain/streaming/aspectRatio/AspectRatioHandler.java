package com.torterex.wsdk.domain.streaming.aspectRatio;

import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes a TextureView inside its container so that the video keeps its aspect ratio. The video
 * size is given by setDimensions; onVideoSizeChanged applies it.
 */
public abstract class AspectRatioHandler {

    protected final View mContainer;
    protected final TextureView mView;
    protected int mVideoWidth;
    protected int mVideoHeight;

    protected AspectRatioHandler(View container, TextureView view) {
        mContainer = container;
        mView = view;
    }

    public void setDimensions(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    /**
     * Resizes the view for the video size last given. A size of zero leaves the view as it is.
     */
    public void onVideoSizeChanged() {
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            return;
        }
        resize(mContainer.getWidth(), mContainer.getHeight());
    }

    /**
     * Sizes the view for a container of the given size.
     */
    protected abstract void resize(int containerWidth, int containerHeight);

    /** The view fills the container's width; its height follows the video's aspect ratio. */
    protected void fitWidth(int containerWidth) {
        setViewSize(containerWidth, containerWidth * mVideoHeight / mVideoWidth);
    }

    /** The view fills the container's height; its width follows the video's aspect ratio. */
    protected void fitHeight(int containerHeight) {
        setViewSize(containerHeight * mVideoWidth / mVideoHeight, containerHeight);
    }

    private void setViewSize(int width, int height) {
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        mView.setLayoutParams(params);
    }
}
