package com.evvalor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A SurfaceView that keeps the aspect ratio of its video: once the video size is set it measures
 * to the largest size of that ratio that its parent allows.
 */
public class ScaledSurfaceView extends SurfaceView {
    private int videoWidth;
    private int videoHeight;

    public ScaledSurfaceView(Context context) {
        super(context);
    }

    public ScaledSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaledSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The size, or just the proportions, of the video; 0 for either means none. */
    public void setVideoSize(int width, int height) {
        if (width != videoWidth || height != videoHeight) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        AspectRatioSizer sizer = new AspectRatioSizer((double) videoWidth / videoHeight);
        sizer.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(sizer.getMeasuredWidth(), sizer.getMeasuredHeight());
    }
}
