package com.evvalor.androideye.playback;

import android.content.Context;
import android.net.Uri;

import com.google.common.base.Preconditions;
import com.evvalor.android.playback.PlaybackCallback;
import com.evvalor.android.video.VideoFailedException;
import com.evvalor.android.video.VideoPlayer;
import com.evvalor.androideye.data.Recording;
import com.evvalor.widget.ScaledSurfaceView;

/**
 * The Class VideoPlayerFactory.
 */
class VideoPlayerFactory {

    /**
     * Creates the player.
     * 
     * @param context the context
     * @param recording the recording
     * @param surface the surface
     * @param playbackCallback the playback callback
     * @return the video player
     * @throws VideoFailedException the video failed exception
     */
    public VideoPlayer createPlayer(Context context,
            Recording recording,
            ScaledSurfaceView surface,
            PlaybackCallback playbackCallback) throws VideoFailedException {

        // checkState throws IllegalStateException when the recording has no URI.
        Uri mediaUri = recording.getUri();
        Preconditions.checkState(mediaUri != null);

        // The ".eye" test is case-sensitive and looks only at the URI path. Any other path goes to
        // the MediaPlayer-based player, which does not receive playbackCallback.
        if (mediaUri.getPath().endsWith(".eye")) {
            return new EyeFilePlayer(surface,
                    mediaUri.getPath(),
                    recording.getEyeData(),
                    playbackCallback);
        } else {
            return new VideoSurfacePlayer(context,
                    mediaUri,
                    surface);
        }
    }
}
