package com.evvalor.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height follows its width in the proportions of an image, so that views
 * placed over that image keep their places at any width.
 */
public class ScaledRelativeLayout extends RelativeLayout {
    private int imageWidth;
    private int imageHeight;

    public ScaledRelativeLayout(Context context) {
        super(context);
    }

    public ScaledRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the proportions of a drawable resource's bitmap; a resource without one (or 0) leaves
     * the layout's height to its content.
     */
    public void setScaleFromBitmap(int drawableResource) {
        imageWidth = 0;
        imageHeight = 0;
        if (drawableResource != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inScaled = false;
            BitmapFactory.decodeResource(getResources(), drawableResource, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (imageWidth > 0 && imageHeight > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int height = Math.round((float) width * imageHeight / imageWidth);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
