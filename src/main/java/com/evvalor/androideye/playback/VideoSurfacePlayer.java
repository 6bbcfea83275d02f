/*
 * Plays a video from a Uri onto a SurfaceView through an Android MediaPlayer and exposes it
 * through the VideoPlayer interface. The constructor first reads width, height and duration from
 * the file's metadata, then either creates the MediaPlayer at once when the surface is already
 * valid or registers itself as a surface callback and creates it in surfaceCreated. While no
 * MediaPlayer exists, because creation failed, is still pending or release ran, the getters fall
 * back to the metadata values or zero and the control methods do nothing. surfaceDestroyed
 * releases the player, and onPrepared hands the video size to a ScaledSurfaceView.
 */
package com.evvalor.androideye.playback;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evvalor.android.video.VideoPlayer;
import com.evvalor.utilities.MetadataRetriever;
import com.evvalor.widget.ScaledSurfaceView;

public class VideoSurfacePlayer implements MediaPlayer.OnPreparedListener,
        SurfaceHolder.Callback, VideoPlayer {

    private long duration;
    private int videoWidth;
    private int videoHeight;
    private Context context;

    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private Uri videoUri;

    public VideoSurfacePlayer(Context context, Uri videoUri, SurfaceView surfaceView) {
        this.context = context;
        this.videoUri = videoUri;

        MetadataRetriever retriever = new MetadataRetriever();

        // the video size and duration are read up front so they are available
        // before the MediaPlayer has been created

        try {
            retriever.setDataSource(context, videoUri);
            final int height = retriever.extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 0);
            final int width = retriever.extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 0);
            final long duration = retriever.extractLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 0L);
            this.videoHeight = height;
            this.videoWidth = width;
            this.duration = duration;
        } finally {
            // Releasing in finally frees the retriever even when setDataSource throws; an
            // IOException from release is only printed, so construction goes on.
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }

        this.surfaceView = surfaceView;
        // A callback registered on an already valid surface would not get surfaceCreated for it,
        // so in that case the player is created immediately; in that branch no callback is added,
        // so surfaceDestroyed will not release it.
        if (this.surfaceView.getHolder() == null ||
            this.surfaceView.getHolder().getSurface() == null ||
            !this.surfaceView.getHolder().getSurface().isValid()) {
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        } else {
            prepareMediaPlayer(surfaceView.getHolder());
        }
    }

    private void prepareMediaPlayer(SurfaceHolder holder) {
        try {
            // MediaPlayer.create returns an already prepared player, or null when creation fails;
            // on null the field stays null and every method below falls back.
            mediaPlayer = MediaPlayer.create(context, videoUri, holder);
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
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
        if (mediaPlayer != null) {
            return mediaPlayer.getAudioSessionId();
        }
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        // The metadata duration is in milliseconds; the int cast holds values up to about 24 days.
        return (int)duration;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Even if we are on stop, we can still seek.
     * Therefore we jump into play mode briefly
     * and then return to stop
     */
    @Override
    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(msec);
            } else {
                mediaPlayer.start();
                mediaPlayer.seekTo(msec);
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the field makes later calls fall back to the metadata values and lets a new
            // surfaceCreated build a fresh player.
            mediaPlayer = null;
        }
    }

    @Override
    public int getVideoWidth() {
        if (mediaPlayer != null) {
            return mediaPlayer.getVideoWidth();
        }
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        if (mediaPlayer != null) {
            return mediaPlayer.getVideoHeight();
        }
        return videoHeight;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        prepareMediaPlayer(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The callback stays registered, so if the surface is created again, surfaceCreated
        // prepares a new player.
        release();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Other SurfaceView types get no size update here.
        if (surfaceView instanceof ScaledSurfaceView) {
            ((ScaledSurfaceView)surfaceView).setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }
}
