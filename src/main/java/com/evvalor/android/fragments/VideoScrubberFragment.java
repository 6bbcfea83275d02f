/*
 * The fragment builds its own views: a black frame holding a TextureView above a column with a
 * thin timeline and a scrub wheel. When the texture's surface becomes available, openPlayer wraps
 * it in a Surface, creates a MediaPlayer on it and prepares it asynchronously; the prepared
 * callback gives both controls the duration and shows the stored position. Every scrub goes
 * through seekTo, which updates position and the controls at once but seeks the player only once
 * prepared and only for a position not already shown. Player and Surface are released together
 * when the surface or the view is destroyed, and position survives re-creation through the
 * instance state.
 */
package com.evvalor.android.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.ScaleUnit;
import com.evvalor.widget.ScrubWheel;
import com.evvalor.widget.VideoProgressBar;

/**
 * Shows the video named by its activity's intent data, paused, with a timeline and a scrub wheel
 * to move through it frame by frame. Positions are in milliseconds. The hosting activity hears the
 * scrubs when it implements ScrubWheel.OnScrubListener or ScrubWheel.ScrubWheelChangeListener,
 * and the video surface's events when it implements TextureView.SurfaceTextureListener.
 */
public class VideoScrubberFragment extends Fragment
    implements TextureView.SurfaceTextureListener, ScrubWheel.OnScrubListener
{
    /**
     * Key under which position is saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String POSITION = "position";

    private TextureView textureView;
    private LinearLayout controlsView;
    private Timeline timeline;
    private ScrubWheel scrubWheel;
    private MediaPlayer player;
    private Surface surface;
    /**
     * True only from the player's prepared callback until the next releasePlayer; while false,
     * seekTo leaves the player alone.
     */
    private boolean prepared;
    /**
     * Last requested position in milliseconds, kept even with no player so the prepared callback
     * can seek to it.
     */
    private int position;
    /**
     * Position last sent to the player; -1 after preparing makes the callback's seek to any
     * non-negative position go through.
     */
    private int shownPosition = -1;
    /**
     * Size of the video in pixels, 0 until the player has been prepared.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * The timeline under the video: how far in the position is, the marked loop, and the progress
     * of work on that loop (e.g. an export).
     */
    public static class Timeline extends VideoProgressBar
    {
        private final Paint loopPaint = new Paint();
        private final Paint subProgressPaint = new Paint();
        /**
         * Own copy of the duration, clamped at 0, which onDraw and xOf use to turn times into x
         * positions.
         */
        private int max;
        /**
         * A null end means the loop runs from the start (loopIn) or to max (loopOut).
         */
        private Integer loopIn;
        private Integer loopOut;
        private Float subProgress;

        public Timeline(Context context)
        {
            this(context, null);
        }

        public Timeline(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            loopPaint.setColor(0x6033B5E5);
            subProgressPaint.setColor(0xC0FF8800);
        }

        @Override
        public void setMax(int max)
        {
            // Zero or a negative duration makes onDraw skip the loop and sub-progress bands.
            this.max = Math.max(0, max);
            super.setMax(max);
        }

        public void setLoopIn(Integer loopIn)
        {
            this.loopIn = loopIn;
            invalidate();
        }

        public void setLoopOut(Integer loopOut)
        {
            this.loopOut = loopOut;
            invalidate();
        }

        /**
         * The share, 0 to 1, of the marked loop that is done; null hides it.
         */
        public void setSubProgress(Float subProgress)
        {
            this.subProgress = subProgress;
            invalidate();
        }

        public Float getSubProgress()
        {
            return subProgress;
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            // No duration yet, e.g. before the player is prepared; returning here also keeps xOf
            // from dividing by zero.
            if (max <= 0)
            {
                return;
            }
            // Example: max 10000, width 500, loopIn 2000, loopOut null gives start 100 and end
            // 500.
            float start = xOf(loopIn != null ? loopIn : 0);
            float end = xOf(loopOut != null ? loopOut : max);
            // The loop band shows only when at least one end is set, while sub-progress is drawn
            // over the whole length when neither is.
            if (loopIn != null || loopOut != null)
            {
                canvas.drawRect(start, 0, end, getHeight(), loopPaint);
            }
            if (subProgress != null)
            {
                // Fills from the loop start by the share done: start 100, end 500, subProgress 0.5
                // fills to x = 300.
                canvas.drawRect(start, 0, start + (end - start) * subProgress, getHeight(), subProgressPaint);
            }
        }

        private float xOf(int time)
        {
            // Times beyond max are clamped, so 12000 with max 10000 maps to the full width.
            return getWidth() * Math.max(0, Math.min(1f, time / (float) max));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only position is restored here; onCreateView shows it on the controls and the prepared
        // callback seeks to it.
        if (savedInstanceState != null)
        {
            position = savedInstanceState.getInt(POSITION, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout videoFrame = new FrameLayout(context);
        videoFrame.setBackgroundColor(0xFF000000);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        videoFrame.addView(textureView, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Height 0 with weight 1 lets the video take all the height the controls leave over.
        root.addView(videoFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        controlsView = new LinearLayout(context);
        controlsView.setOrientation(LinearLayout.VERTICAL);
        timeline = new Timeline(context);
        controlsView.addView(timeline, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ScaleUnit.DP.toPixels(context, 6)));
        scrubWheel = new ScrubWheel(context);
        scrubWheel.setOnScrubListener(this);
        controlsView.addView(scrubWheel, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ScaleUnit.DP.toPixels(context, 56)));
        root.addView(controlsView, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The restored position shows on the controls before any player exists.
        timeline.setProgress(position);
        scrubWheel.setPosition(position);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION, position);
    }

    @Override
    public void onDestroyView()
    {
        // releasePlayer nulls what it frees, so a later call from onSurfaceTextureDestroyed does
        // nothing more.
        releasePlayer();
        super.onDestroyView();
    }

    public Uri getVideoUri()
    {
        // The video is the hosting activity's intent data; null when the fragment is not attached.
        return getActivity() == null ? null : getActivity().getIntent().getData();
    }

    public TextureView getTextureView()
    {
        return textureView;
    }

    public View getControlsView()
    {
        return controlsView;
    }

    public Timeline getTimeline()
    {
        return timeline;
    }

    public ScrubWheel getScrubWheel()
    {
        return scrubWheel;
    }

    public int getCurrentPosition()
    {
        return position;
    }

    public int getVideoWidth()
    {
        return videoWidth;
    }

    public int getVideoHeight()
    {
        return videoHeight;
    }

    public void setControlsEnabled(boolean enabled)
    {
        // Null checks cover calls made before onCreateView has built the views.
        if (scrubWheel != null)
        {
            scrubWheel.setEnabled(enabled);
        }
        if (timeline != null)
        {
            timeline.setEnabled(enabled);
        }
    }

    /**
     * Moves to the position and shows its frame.
     *
     * @return true when a new frame is drawn into the texture for it, so the surface will report an
     *         update; false when the video is not ready or already shows that position.
     */
    public boolean seekTo(Integer position)
    {
        // A null position changes nothing and reports no frame.
        if (position == null)
        {
            return false;
        }
        // Position and controls follow every request even before preparing, so the prepared
        // callback later seeks to the latest one.
        this.position = position;
        if (timeline != null)
        {
            timeline.setProgress(position);
        }
        if (scrubWheel != null)
        {
            scrubWheel.setPosition(position);
        }
        // Repeat positions are skipped: scrubbing to 4000 twice seeks the player once.
        if (!prepared || position == shownPosition)
        {
            return false;
        }
        shownPosition = position;
        // From API level 26 SEEK_CLOSEST asks for the frame nearest the position rather than a
        // nearby sync frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            player.seekTo(position, MediaPlayer.SEEK_CLOSEST);
        }
        else
        {
            player.seekTo(position);
        }
        return true;
    }

    @Override
    public void onScrub(ScrubWheel wheel, int currentProgress, int maxProgress)
    {
        // Taken before seekTo overwrites position, so the change listener gets the previous value.
        int old = position;
        seekTo(currentProgress);
        if (getActivity() instanceof ScrubWheel.OnScrubListener)
        {
            ((ScrubWheel.OnScrubListener) getActivity()).onScrub(wheel, currentProgress, maxProgress);
        }
        if (getActivity() instanceof ScrubWheel.ScrubWheelChangeListener)
        {
            ((ScrubWheel.ScrubWheelChangeListener) getActivity()).onScrubPositionChanged(wheel, currentProgress, old);
        }
    }

    @Override
    public void onScrubStopped()
    {
        if (getActivity() instanceof ScrubWheel.OnScrubListener)
        {
            ((ScrubWheel.OnScrubListener) getActivity()).onScrubStopped();
        }
        if (getActivity() instanceof ScrubWheel.ScrubWheelChangeListener)
        {
            ((ScrubWheel.ScrubWheelChangeListener) getActivity()).onScrubFinished();
        }
    }

    /**
     * Looked up on every call, so it is null when detached or when the activity doesn't implement
     * the interface.
     */
    private TextureView.SurfaceTextureListener hostListener()
    {
        return getActivity() instanceof TextureView.SurfaceTextureListener
               ? (TextureView.SurfaceTextureListener) getActivity()
               : null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
    {
        // A new player opens each time the surface becomes available; openPlayer releases any
        // earlier one first.
        openPlayer(surfaceTexture);
        if (hostListener() != null)
        {
            hostListener().onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
    {
        if (hostListener() != null)
        {
            hostListener().onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    {
        if (hostListener() != null)
        {
            hostListener().onSurfaceTextureDestroyed(surfaceTexture);
        }
        // The host hears first, then the player and Surface go; returning true lets the
        // TextureView release the SurfaceTexture itself.
        releasePlayer();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
    {
        if (hostListener() != null)
        {
            hostListener().onSurfaceTextureUpdated(surfaceTexture);
        }
    }

    private void openPlayer(SurfaceTexture surfaceTexture)
    {
        Uri uri = getVideoUri();
        // Without a Uri no player is created and prepared stays false, so seekTo only moves the
        // controls.
        if (uri == null)
        {
            return;
        }
        releasePlayer();
        surface = new Surface(surfaceTexture);
        player = new MediaPlayer();
        try
        {
            player.setDataSource(requireContext(), uri);
            player.setSurface(surface);
            // Runs once prepareAsync completes; both controls take the duration in milliseconds,
            // matching position.
            player.setOnPreparedListener(mp ->
            {
                prepared = true;
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                timeline.setMax(mp.getDuration());
                scrubWheel.setMax(mp.getDuration());
                // Cleared so the seekTo below isn't skipped as a position already shown by an
                // earlier player.
                shownPosition = -1;
                seekTo(position);
            });
            player.prepareAsync();
        }
        catch (java.io.IOException | RuntimeException e)
        {
            // On failure the half-built player and Surface are released, leaving the frame without
            // video.
            DebugLogger.logErrorWithThrowable(this, e, "Can't open %s", uri);
            releasePlayer();
        }
    }

    private void releasePlayer()
    {
        // Cleared first so no seekTo reaches a released player.
        prepared = false;
        if (player != null)
        {
            player.release();
            player = null;
        }
        if (surface != null)
        {
            surface.release();
            surface = null;
        }
    }
}
