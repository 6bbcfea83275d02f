package com.evvalor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that keeps the aspect ratio of its content: once the content size is set it
 * measures to the largest size of that ratio that its parent allows.
 */
public class ScaledTextureView extends TextureView {
    private int contentWidth;
    private int contentHeight;

    public ScaledTextureView(Context context) {
        super(context);
    }

    public ScaledTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaledTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The size, or just the proportions, of what is shown; 0 for either means none. */
    public void setContentSize(int width, int height) {
        if (width != contentWidth || height != contentHeight) {
            contentWidth = width;
            contentHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (contentWidth <= 0 || contentHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        AspectRatioSizer sizer = new AspectRatioSizer((double) contentWidth / contentHeight);
        sizer.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(sizer.getMeasuredWidth(), sizer.getMeasuredHeight());
    }
}
