package com.evvalor.androideye.critique.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.evvalor.android.drawlib.drawingobject.DrawingObject;
import com.evvalor.android.drawlib.drawingobject.TimeStampPoint;

import java.util.Locale;

/**
 * A stopwatch placed on the video: it shows the video time that has passed since the position at
 * which it was placed. That start position is kept in the object's info, so a saved critique
 * shows the same times.
 */
public class TimerTool extends DrawingObject implements TimedTool
{
    private static final long serialVersionUID = 2218906383214532101L;

    static final String START_POSITION = "TimerStartPosition";

    private int playbackPosition = -1;

    public TimerTool()
    {
        // Redrawn every frame, since its text follows the video.
        mIsAnimated = true;
    }

    @Override
    public void setPlaybackPosition(int position)
    {
        playbackPosition = position;
        // The first position seen after placing is where the stopwatch starts.
        if (mInfo.getProperty(START_POSITION) == null)
        {
            mInfo.setProperty(START_POSITION, Integer.toString(position));
        }
    }

    /**
     * The video milliseconds since the start position, 0 before any position is known.
     */
    public long getElapsed()
    {
        long start = mInfo.getLongProperty(START_POSITION, -1);
        if (start < 0 || playbackPosition < 0)
        {
            return 0;
        }
        return playbackPosition - start;
    }

    public String getText()
    {
        long elapsed = getElapsed();
        return String.format(Locale.US, "%s%d.%02d", elapsed < 0 ? "-" : "", Math.abs(elapsed) / 1000,
            (Math.abs(elapsed) % 1000) / 10);
    }

    @Override
    public void draw(Canvas canvas, DrawingObject prevObject, int width, int height, long msOffset)
    {
        TimeStampPoint point = getPointForTime(msOffset);
        float x = (float) (point.x * width);
        float y = (float) (point.y * height);

        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(getStrokeColor());
        // The text grows with the view and shrinks with the zoom, like the stroke widths.
        text.setTextSize(Math.max(width, height) / 24f / mScale);
        text.setTextAlign(Paint.Align.CENTER);

        String label = getText();
        float textWidth = text.measureText(label);
        float pad = text.getTextSize() / 3;
        RectF box = new RectF(x - textWidth / 2 - pad, y - text.getTextSize() - pad / 2,
            x + textWidth / 2 + pad, y + pad);

        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(Color.argb(0xB0, 0, 0, 0));
        canvas.drawRoundRect(box, pad, pad, background);
        canvas.drawText(label, x, y - pad / 4, text);
    }
}
