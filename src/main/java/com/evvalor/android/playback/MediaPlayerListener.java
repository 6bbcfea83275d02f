/*
 * Plays a track's audio with a MediaPlayer that follows a PlaybackRenderer's events. The player is
 * prepared synchronously in the constructor; if that fails it stays null and every callback does
 * nothing. attach must run before onStart or onRateChanged, which read the renderer. Audio plays
 * only at rate 1: other rates pause it and move it to the renderer's position for this track.
 */
package com.evvalor.android.playback;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Plays one track's audio with a {@link MediaPlayer}, kept in step with a
 * {@link PlaybackRenderer}.
 */
public class MediaPlayerListener implements PlaybackListener {
    private final int trackIndex;
    private PlaybackRenderer renderer;
    private MediaPlayer player;

    class SeekCompleteHandler implements MediaPlayer.OnSeekCompleteListener {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Removed before starting, so later seeks do not restart playback on their own.
            mp.setOnSeekCompleteListener(null);
            mp.start();
        }
    }

    public MediaPlayerListener(Context context, Uri audioSource, int trackIndex) {
        super();
        this.trackIndex = trackIndex;

        player = new MediaPlayer();
        try {
            player.setDataSource(context, audioSource);
            player.prepare();
        } catch (IllegalArgumentException | SecurityException | IOException | IllegalStateException e) {
            e.printStackTrace();
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    private void startPlayback() {
        player.start();
    }

    /**
     * Leaves the audio paused at the renderer's current position for this track, ready for the
     * next onStart.
     */
    private void pauseAndSeek() {
        if (player.isPlaying()) {
            player.pause();
        }

        if (renderer != null) {
            player.seekTo(renderer.getTrackPosition(trackIndex));
        }
    }

    @Override
    public void onStart() {
        // At any other rate the video plays without sound.
        if (player != null && renderer.getRate() == 1) {
            startPlayback();
        }
    }

    @Override
    public void onStop() {
        if (player != null) {
            pauseAndSeek();
        }
    }

    @Override
    public void onSeek(int track, int frame) {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }

            // Playback pauses on any track's seek, but only a seek of this listener's track moves
            // the audio; the value is passed to seekTo unchanged.
            if (track == trackIndex) {
                player.seekTo(frame);
            }
        }
    }

    @Override
    public void onRateChanged(double rate) {
        if (player != null) {
            if (player.isPlaying() && rate != 1) {
                pauseAndSeek();
            } else if (renderer.isPlaying() && rate == 1) {
                // Resume audio once the player has caught up with the video position.
                player.setOnSeekCompleteListener(new SeekCompleteHandler());
                player.seekTo(renderer.getTrackPosition(trackIndex));
            }
        }
    }

    @Override
    public void onRelease() {
        renderer = null;

        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }

            player.release();
            player = null;
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void attach(PlaybackRenderer renderer) {
        this.renderer = renderer;
    }
}
