/*
 * Draws a filled circle in the constructor's color with a white stroked ring on top, sized to the
 * shorter side of the bounds and recomputed on every draw. Alpha changes reach both paints, but a
 * color filter reaches only the fill, so the rim stays white under any filter.
 */
package com.evvalor.androideye.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A round swatch of one color with a thin white rim, drawn centred in its bounds.
 */
public class ColorSwatchDrawable extends Drawable
{
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ColorSwatchDrawable(int color)
    {
        fill.setColor(color);
        rim.setColor(Color.WHITE);
        rim.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas)
    {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        // The rim is an eighth of the radius wide, but never thinner than one pixel: in 64x48
        // bounds the radius is 24 and the stroke 3, while in 8x8 bounds the radius is 4 and the
        // stroke is held at 1.
        rim.setStrokeWidth(Math.max(1f, radius / 8f));
        // Both circles are inset by the stroke width, and a stroke is centered on its path, so the
        // rim's outer edge lies half a stroke inside the bounds and is not clipped.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius - rim.getStrokeWidth(), fill);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius - rim.getStrokeWidth(), rim);
    }

    @Override
    public void setAlpha(int alpha)
    {
        fill.setAlpha(alpha);
        rim.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        fill.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity()
    {
        // The corners outside the circle stay undrawn and the edges are anti-aliased, so the
        // result is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
