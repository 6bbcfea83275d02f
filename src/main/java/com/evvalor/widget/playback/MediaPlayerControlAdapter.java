/*
 * Forwards each playback call from a MediaController straight to the wrapped MediaPlayer, keeping
 * no state of its own, and answers the buffering and capability queries with fixed values.
 */
package com.evvalor.widget.playback;

import android.media.MediaPlayer;
import android.widget.MediaController;

/**
 * Lets a MediaController drive a MediaPlayer.
 */
public class MediaPlayerControlAdapter implements MediaController.MediaPlayerControl {
    private final MediaPlayer mediaPlayer;

    public MediaPlayerControlAdapter(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // A fixed 100, so the controller always draws the buffered part of its bar as full; the
        // player is never asked.
        return 100;
    }

    @Override
    public boolean canPause() {
        // Pausing and seeking both ways are always offered, whatever state the player is in, so
        // the controller keeps those buttons enabled.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }
}
