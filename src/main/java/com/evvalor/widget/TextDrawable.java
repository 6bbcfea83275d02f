/*
 * Paints an optional solid background clipped to the drawable's bounds, then one line of text
 * centred in them. The setters change the shared TextPaint or the background colour and call
 * invalidateSelf so the host redraws. setAlpha and setColorFilter affect only the text, not the
 * background. draw shrinks the text size for the moment to fit the width and afterwards puts the
 * set size back.
 */
package com.evvalor.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/**
 * Draws a text centred on a solid background, e.g. as a placeholder for an image that is missing.
 */
public class TextDrawable extends Drawable {
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final CharSequence text;
    private int backgroundColor = Color.TRANSPARENT;

    public TextDrawable(CharSequence text) {
        // A null text becomes empty, so draw can measure and draw it without checks.
        this.text = text == null ? "" : text;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public CharSequence getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidateSelf();
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidateSelf();
    }

    /**
     * The text size in pixels.
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        invalidateSelf();
    }

    protected TextPaint getTextPaint() {
        return textPaint;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A fully transparent background is skipped. Clipping to the bounds keeps drawColor, which
        // fills the whole clip, from painting outside the drawable.
        if (Color.alpha(backgroundColor) != 0) {
            canvas.save();
            canvas.clipRect(bounds);
            canvas.drawColor(backgroundColor);
            canvas.restore();
        }
        // Shrinks the text to fit the width, keeping it on one line.
        float size = textPaint.getTextSize();
        float width = textPaint.measureText(text, 0, text.length());
        if (width > bounds.width() && width > 0) {
            // Scales the size by the ratio of widths: text 200 px wide at size 40 in bounds 100 px
            // wide is drawn at size 20.
            textPaint.setTextSize(size * bounds.width() / width);
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, 0, text.length(), bounds.exactCenterX(), baseline, textPaint);
        // Restores the set size so the shrink does not build up over later draws.
        textPaint.setTextSize(size);
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return Color.alpha(backgroundColor) == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }
}
