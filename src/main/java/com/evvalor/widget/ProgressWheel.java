/*
 * Draws a faint full rim, a white arc sweeping clockwise from the top by the stored number of
 * degrees, and a centred text, all sized by screen density. setProgress clamps the degrees and
 * setText turns null into an empty string. Each then calls invalidate so that onDraw repaints with
 * the new state.
 */
package com.evvalor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top by a number of degrees (0 to 360), with a short text in
 * its middle, e.g. the seconds left of a countdown.
 */
public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private String text = "";

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(4 * density);
        // White with alpha 0x44, so the rim shows as a faint track under the opaque white bar.
        rimPaint.setColor(0x44ffffff);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * density);
        barPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * density);
    }

    /**
     * The filled part of the ring, in degrees; values outside 0 to 360 are clamped.
     */
    public void setProgress(int degrees) {
        progress = Math.max(0, Math.min(360, degrees));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval, so insetting by the full stroke width keeps it inside
        // the padded area.
        float inset = barPaint.getStrokeWidth();
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
        // vertically: with ascent -20 and descent 5 the baseline sits 7.5 px below the centre.
        float baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.centerX(), baseline, textPaint);
    }
}
