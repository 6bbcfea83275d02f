package com.evvalor.android.video;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one video file through MediaPlayer into a Surface and tells its listeners when playback
 * starts, stops, seeks and finishes a seek, with the video time of each event.
 */
public class SimpleVideoPlayer implements VideoPlayer, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener {

    /** Playback started. */
    public static final int EVENT_START = 1;
    /** Playback stopped: paused, or the end was reached. */
    public static final int EVENT_STOP = 2;
    /** A seek was asked for. */
    public static final int EVENT_SEEK = 4;
    /** A seek finished; playback goes on from there if it was playing. */
    public static final int EVENT_SEEK_COMPLETE = 8;

    /**
     * Told of each event; type is one of the EVENT_ constants and time is the video time in
     * milliseconds.
     */
    public interface EventListener {
        void onEvent(VideoPlayer player, long time, int type);

        void onProgress(VideoPlayer player, long time);
    }

    private final String source;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;

    /**
     * Prepares the file for playback into the surface; throws when it can't be played.
     */
    public SimpleVideoPlayer(String source, Surface surface) throws VideoFailedException {
        this.source = source;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(source);
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            mediaPlayer = null;
            throw new VideoFailedException("Can't play " + source, e);
        }
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    /** The path of the file being played. */
    public String getSource() {
        return source;
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    private void notifyEvent(int type) {
        long time = getCurrentPosition();
        for (EventListener listener : listeners) {
            listener.onEvent(this, time, type);
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            notifyEvent(EVENT_START);
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            notifyEvent(EVENT_STOP);
        }
    }

    @Override
    public void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
            notifyEvent(EVENT_SEEK);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        notifyEvent(EVENT_SEEK_COMPLETE);
        for (EventListener listener : listeners) {
            listener.onProgress(this, getCurrentPosition());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        notifyEvent(EVENT_STOP);
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // A local file is all there
        return 100;
    }

    @Override
    public boolean canPause() {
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
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        listeners.clear();
    }
}
