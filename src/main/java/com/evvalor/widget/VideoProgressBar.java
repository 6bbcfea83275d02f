/*
 * Fills the whole view with a translucent white track, then paints an opaque white rectangle from
 * the left whose width is the progress as a fraction of the maximum. Each setter stores its value
 * and calls invalidate.
 */
package com.evvalor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar showing how far into its video the player is.
 */
public class VideoProgressBar extends View {
    private final Paint track = new Paint();
    private final Paint fill = new Paint();
    private int max;
    private int progress;

    public VideoProgressBar(Context context) {
        this(context, null);
    }

    public VideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(0x60FFFFFF);
        fill.setColor(0xFFFFFFFF);
    }

    /** The length of the video in milliseconds. */
    public void setMax(int max) {
        this.max = Math.max(0, max);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), track);
        if (max > 0) {
            // The fraction is clamped to 0..1, so progress 45000 of max 30000 fills the full
            // width. With max 0 no fill is drawn.
            float done = Math.max(0, Math.min(1f, progress / (float) max));
            canvas.drawRect(0, 0, getWidth() * done, getHeight(), fill);
        }
    }
}
