/*
 * Builds its play button, seek bar and time text in code and drives a MediaPlayerControl through
 * them. Two runnables posted on the view do the timed work: one hides the controls, and one
 * refreshes the seek bar and time every 250 ms while the player plays, then stops rescheduling
 * itself. setPlayer must come before the controls do anything, and release drops the player and
 * both pending runnables. The listener hears each show and hide as the zoom button's visibility.
 */
package com.evvalor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvalor.utilities.DateFormatter;

/**
 * Playback controls laid over a video: a play/pause button, a seek bar and the time. The controls
 * hide themselves after the time given to {@link #show(int)}, and tell the listener when they show
 * or hide.
 */
public class MediaController extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /** The seek bar's steps over the whole video. */
    private static final int SEEK_STEPS = 1000;
    private static final long PROGRESS_INTERVAL_MS = 250;

    private final ImageButton playButton;
    private final SeekBar seekBar;
    private final TextView timeText;
    private android.widget.MediaController.MediaPlayerControl player;
    private PlaybackControlListener controlListener;
    /**
     * The timeout of the last show call, reused to rearm the hide after a seek drag; 0 means no
     * automatic hide.
     */
    private int hideTimeoutMs;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Rescheduling only while playing ends the loop on pause or at the end of the video,
            // without an explicit cancel.
            if (player != null && player.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public MediaController(Context context) {
        this(context, null);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        playButton = new ImageButton(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(this);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        seekBar.setMax(SEEK_STEPS);
        seekBar.setOnSeekBarChangeListener(this);
        // Zero width with weight 1 lets the seek bar take all the width that the button and the
        // time leave.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        timeText = new TextView(context);
        timeText.setText(DateFormatter.formatMillis(0));
        addView(timeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setControlListener(PlaybackControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setPlayer(android.widget.MediaController.MediaPlayerControl player) {
        this.player = player;
        // Syncs the bar and the time to the new player's position at once.
        updateProgress();
    }

    public void play() {
        if (player != null) {
            player.start();
            updatePlayButton();
            // Removing the runnable first keeps a second play from starting a second refresh loop.
            removeCallbacks(progressRunnable);
            post(progressRunnable);
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
            updatePlayButton();
        }
    }

    /**
     * Shows the controls, hiding them again after timeoutMs; 0 keeps them up.
     */
    public void show(int timeoutMs) {
        setVisibility(VISIBLE);
        updateProgress();
        if (controlListener != null) {
            controlListener.setZoomButtonVisible(true);
        }
        // Each show restarts the hide countdown from now.
        removeCallbacks(hideRunnable);
        hideTimeoutMs = timeoutMs;
        if (timeoutMs > 0) {
            postDelayed(hideRunnable, timeoutMs);
        }
    }

    public void hide() {
        removeCallbacks(hideRunnable);
        setVisibility(INVISIBLE);
        if (controlListener != null) {
            controlListener.setZoomButtonVisible(false);
        }
    }

    /** The video ended: the button offers play again and the controls stay up. */
    public void onPlaybackComplete() {
        removeCallbacks(progressRunnable);
        updateProgress();
        updatePlayButton();
        show(0);
    }

    /** Lets go of the player; the controls do nothing until another is set. */
    public void release() {
        removeCallbacks(hideRunnable);
        removeCallbacks(progressRunnable);
        // With the player null, every control method and callback becomes a no-op.
        player = null;
    }

    @Override
    public void onClick(View view) {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            pause();
            // After a pause the controls stay up until they are shown with a timeout or hidden.
            show(0);
        } else {
            play();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; progress set by updateProgress also fires this callback, with
        // fromUser false.
        if (fromUser && player != null) {
            // Maps the step to milliseconds with long math so the product cannot overflow an int:
            // step 500 of a 90000 ms video gives 45000 ms.
            int position = (int) ((long) player.getDuration() * progress / SEEK_STEPS);
            player.seekTo(position);
            timeText.setText(DateFormatter.formatMillis(position));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stay up while the user drags
        removeCallbacks(hideRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        updateProgress();
        // Rearms the hide with the timeout of the last show, which the start of the drag
        // cancelled.
        if (hideTimeoutMs > 0) {
            postDelayed(hideRunnable, hideTimeoutMs);
        }
    }

    private void updatePlayButton() {
        boolean playing = player != null && player.isPlaying();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        // The position as a share of SEEK_STEPS: 45000 ms of 90000 ms gives 500. A duration of 0
        // or less leaves the bar at 0.
        seekBar.setProgress(duration > 0 ? (int) ((long) position * SEEK_STEPS / duration) : 0);
        timeText.setText(DateFormatter.formatMillis(position));
    }
}
