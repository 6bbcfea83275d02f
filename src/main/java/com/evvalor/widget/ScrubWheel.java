package com.evvalor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A jog wheel for stepping through a video: dragging sideways turns it, and every few pixels of
 * turn moves the position one frame. The position runs from 0 to the maximum, in milliseconds; a
 * looping wheel wraps around between its loop points instead of stopping at the ends.
 */
public class ScrubWheel extends View {

    /** Told of every position the user turns the wheel to. */
    public interface OnScrubListener {
        void onScrub(ScrubWheel scrubWheel, int currentProgress, int maxProgress);

        void onScrubStopped();
    }

    /** Told of every position change, with the position before it (the trim screen's wheel). */
    public interface ScrubWheelChangeListener {
        void onScrubPositionChanged(ScrubWheel scrubWheel, int position, int old);

        void onScrubFinished();
    }

    /** How the wheel is drawn: with shaded ridges, or flat ticks on no background. */
    public enum VisualStyle {
        Raised,
        Flat
    }

    /** One frame of 30 frames a second. */
    private static final int FRAME_MILLIS = 33;
    /** Pixels of turn per frame. */
    private static final float PIXELS_PER_FRAME = 6f;
    private static final int TICK_SPACING = 12;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private VisualStyle visualStyle = VisualStyle.Raised;
    private OnScrubListener scrubListener;

    private int max;
    private int position;
    private boolean looping;
    private Integer loopIn;
    private Integer loopOut;
    private float lastX;
    private float turn;

    public ScrubWheel(Context context) {
        this(context, null);
    }

    public ScrubWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(2f);
        shadePaint.setColor(0x40000000);
    }

    public void setOnScrubListener(OnScrubListener listener) {
        scrubListener = listener;
    }

    public void setVisualStyle(VisualStyle style) {
        visualStyle = style;
        invalidate();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** The start of the loop; null loops from 0. */
    public void setLoopIn(Integer loopIn) {
        this.loopIn = loopIn;
    }

    /** The end of the loop; null loops to the maximum. */
    public void setLoopOut(Integer loopOut) {
        this.loopOut = loopOut;
    }

    /** The length of the video in milliseconds. */
    public void setMax(int max) {
        this.max = Math.max(0, max);
    }

    /** Shows the given position without telling the listeners, e.g. while the video plays. */
    public void setPosition(int position) {
        if (this.position != position) {
            this.position = position;
            invalidate();
        }
    }

    /**
     * Turns the wheel by the given number of frames, as a drag does, and tells the listeners.
     */
    public void step(int frames) {
        int old = position;
        int next = position + frames * FRAME_MILLIS;
        int start = loopIn != null ? loopIn : 0;
        int end = loopOut != null ? loopOut : max;
        if (looping && end > start) {
            int length = end - start;
            next = start + (((next - start) % length) + length) % length;
        } else {
            next = Math.max(0, Math.min(max, next));
        }
        if (next == old) {
            return;
        }
        position = next;
        invalidate();
        if (scrubListener != null) {
            scrubListener.onScrub(this, position, max);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                turn = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                turn += event.getX() - lastX;
                lastX = event.getX();
                int frames = (int) (turn / PIXELS_PER_FRAME);
                if (frames != 0) {
                    turn -= frames * PIXELS_PER_FRAME;
                    step(frames);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrubListener != null) {
                    scrubListener.onScrubStopped();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The ticks move with the position, one spacing per frame, so the wheel seems to turn.
        float offset = ((position / (float) FRAME_MILLIS) * PIXELS_PER_FRAME) % TICK_SPACING;
        for (float x = -offset; x < width; x += TICK_SPACING) {
            if (x < 0) {
                continue;
            }
            if (visualStyle == VisualStyle.Raised) {
                canvas.drawRect(x, 0, x + TICK_SPACING / 2f, height, shadePaint);
            }
            canvas.drawLine(x, height / 4f, x, height * 3 / 4f, tickPaint);
        }
    }
}
