/*
 * Draws a thin full ring with a thicker round-capped arc over it. The arc sweeps clockwise from
 * the top by the stored fraction times 360 degrees. setPercentage sets the fraction at once and
 * animatePercentage tweens it; both clamp it to 0..1 and cancel any running animation first, so
 * only one animator ever writes the field. Every change calls invalidate, and onDraw rebuilds the
 * ring's bounds from the current size and padding on each draw.
 */
package com.evvalor.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top to show a fraction from 0 to 1.
 */
public class PercentageCircle extends View {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float percentage;
    private ValueAnimator animator;

    public PercentageCircle(Context context) {
        this(context, null);
    }

    public PercentageCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths scale with screen density: at density 2 the arc is 8 px wide and the
        // border 4 px.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(stroke / 2);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * The fraction shown, from 0 to 1 (values outside are clamped).
     */
    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float fraction) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Clamps before storing, so 1.3 becomes 1 and -0.2 becomes 0 and onDraw never sweeps past
        // a full circle.
        percentage = Math.max(0, Math.min(1, fraction));
        invalidate();
    }

    /**
     * Moves the ring from its current fraction to the given one over the duration.
     */
    public void animatePercentage(float fraction, int durationMillis) {
        float target = Math.max(0, Math.min(1, fraction));
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the value now shown, so a new target set mid-animation carries on from where
        // the ring is instead of jumping.
        animator = ValueAnimator.ofFloat(percentage, target);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            percentage = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = progressPaint.getStrokeWidth();
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, borderPaint);
        canvas.drawArc(bounds, -90, 360 * percentage, false, progressPaint);
    }
}
