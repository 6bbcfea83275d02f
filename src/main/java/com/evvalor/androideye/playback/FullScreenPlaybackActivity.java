/*
 * Plays the intent's data URI in a VideoView that fills the activity, with a MediaController for
 * the controls. The start position comes from the intent, or from saved state after recreation.
 * The intent's autoplay flag decides whether playback starts. Playback pauses whenever the
 * activity pauses.
 */
package com.evvalor.androideye.playback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.evvalor.androideye.data.Recording;

/**
 * Plays a video over the whole screen, with the platform's playback controls.
 */
public class FullScreenPlaybackActivity extends AppCompatActivity {
    /**
     * This key serves both as the intent extra and as the saved-state key.
     */
    private static final String EXTRA_POSITION = "com.evvalor.androideye.playback.position";
    private static final String EXTRA_AUTOPLAY = "com.evvalor.androideye.playback.autoplay";

    private VideoView videoView;

    /**
     * Plays the recording's video from positionMillis; autoplay starts it at once.
     */
    public static void start(Context context, Recording recording, int positionMillis, boolean autoplay) {
        // The MIME type is always video/mp4, whatever the recording's format.
        context.startActivity(new Intent(context, FullScreenPlaybackActivity.class)
                .setDataAndType(recording.getUri(), "video/mp4")
                .putExtra(EXTRA_POSITION, positionMillis)
                .putExtra(EXTRA_AUTOPLAY, autoplay));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        final Uri video = getIntent().getData();
        // Without a data URI the activity closes before anything is loaded.
        if (video == null) {
            finish();
            return;
        }
        videoView.setVideoURI(video);
        // On recreation the saved position wins, so a rotation resumes where playback was instead
        // of at the original start point.
        final int position = savedInstanceState != null ? savedInstanceState.getInt(EXTRA_POSITION)
                : getIntent().getIntExtra(EXTRA_POSITION, 0);
        videoView.seekTo(position);
        // A missing extra counts as autoplay. The intent is read again on recreation, so with
        // autoplay set, a rotation restarts playback.
        if (getIntent().getBooleanExtra(EXTRA_AUTOPLAY, true)) {
            videoView.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Milliseconds, the unit that seekTo expects.
        outState.putInt(EXTRA_POSITION, videoView.getCurrentPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing restarts playback on resume; the user has to press play again.
        videoView.pause();
    }
}
