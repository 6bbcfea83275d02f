package com.evvalor.widget;

import android.view.View;

/**
 * Works out the largest size of a given aspect ratio (width / height) that the measure specs of a
 * view allow, as a view's onMeasure would.
 */
public class AspectRatioSizer {
    private final double aspectRatio;
    private int measuredWidth;
    private int measuredHeight;

    public AspectRatioSizer(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * An exact side is kept and the other follows the ratio (cut to its limit if it has one). With
     * no exact side the size fills the width limit, or the height limit if that is the tighter:
     * at most 1000x1000 for 16:9 gives 1000x563. With no limit at all the size is 0x0.
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;
        if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
            height = heightSize;
        } else if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
            height = limit((int) Math.round(width / aspectRatio), heightMode, heightSize);
        } else if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
            width = limit((int) Math.round(height * aspectRatio), widthMode, widthSize);
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            width = widthSize;
            height = (int) Math.round(width / aspectRatio);
            if (heightMode == View.MeasureSpec.AT_MOST && height > heightSize) {
                height = heightSize;
                width = (int) Math.round(height * aspectRatio);
            }
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            height = heightSize;
            width = (int) Math.round(height * aspectRatio);
        } else {
            width = 0;
            height = 0;
        }
        measuredWidth = width;
        measuredHeight = height;
    }

    private static int limit(int size, int mode, int max) {
        return mode == View.MeasureSpec.AT_MOST ? Math.min(size, max) : size;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }
}
