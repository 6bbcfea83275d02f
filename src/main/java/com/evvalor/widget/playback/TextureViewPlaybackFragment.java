/*
 * Plays the video whose URI comes from the hosting activity's intent on a ScaledTextureView, with
 * a media controller overlay and a zoom button that switches between FIT_CENTER and CENTER_CROP.
 * onCreateView wires the listeners and restores the saved position, play flag and scale mode. When
 * the surface texture becomes available, a MediaPlayer is created and prepared synchronously, and
 * a posted runnable applies the scale mode after layout and then seeks and plays. onPause records
 * where playback stopped, onSaveInstanceState persists it, and destroying the surface releases the
 * controller, player and surface.
 */
package com.evvalor.widget.playback;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.widget.DrawableIds;
import com.evvalor.widget.LayoutIds;
import com.evvalor.widget.MediaController;
import com.evvalor.widget.PlaybackControlListener;
import com.evvalor.widget.ScaledTextureView;
import com.evvalor.widget.ViewIds;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TextureViewPlaybackFragment extends Fragment implements MediaPlayer.OnCompletionListener, TextureView.SurfaceTextureListener, OnClickListener, PlaybackControlListener {
    private RelativeLayout container;
    private ScaledTextureView textureView;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    MediaController mediaController;
    private ImageButton zoomButton;

    /**
     * Resume position in milliseconds, taken from the player in onPause or from saved state; 0
     * means play from the start without seeking.
     */
    private int initialSeek = 0;
    /**
     * Whether playback starts once the surface is ready; onPause sets it from isPlaying, so a
     * video that was paused stays paused after returning.
     */
    boolean startPlayback = true;

    /**
     * Current zoom mode; only FIT_CENTER and CENTER_CROP are accepted by applyScaleType.
     */
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.playbackFragment, container, false);
        this.container = ViewUtils2.findChildView(view, ViewIds.container);

        textureView = ViewUtils2.findChildView(view, ViewIds.textureView);
        mediaController = ViewUtils2.findChildView(view, ViewIds.mediaController);

        zoomButton = ViewUtils2.findChildView(view, ViewIds.zoomButton);

        textureView.setSurfaceTextureListener(this);
        textureView.setOnClickListener(this);
        this.container.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        mediaController.setControlListener(this);

        if (savedInstanceState != null) {
            initialSeek = savedInstanceState.getInt("initialSeek", 0);
            startPlayback = savedInstanceState.getBoolean("startPlayback", true);
            // Reads back the mode written by onSaveInstanceState under the same key.
            scaleType = (ImageView.ScaleType) savedInstanceState.getSerializable("scaleMode");
            DebugLogger.logDebug(this, "Restoring initialSeek: %d startPlayback: %s", initialSeek, Boolean.toString(startPlayback));
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("initialSeek", initialSeek);
        outState.putBoolean("startPlayback", startPlayback);
        outState.putSerializable("scaleMode", scaleType);
    }

    @Override
    public void onPause() {
        super.onPause();
        //On pause, save off the position and playback state of the current video.
        if (mediaPlayer == null) return;
        initialSeek = mediaPlayer.getCurrentPosition();
        // Both values are read before pause(), because isPlaying would report false afterwards and
        // the video would not resume.
        startPlayback = mediaPlayer.isPlaying();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Used by the zoom toggle, so changing the mode never triggers a seek or restarts playback.
     */
    private void setScaleType(ImageView.ScaleType scaleType) {
        applyScaleType(scaleType, false);
    }

    /**
     * Takes the larger ratio so the texture covers the container on both axes and the overflow is
     * cropped; a 1000x500 container with a 500x500 texture gives scaleX 2 and scaleY 1, so the
     * scale is 2.
     */
    private float computeScale(float containerWidth, float containerHeight, float textureWidth, float textureHeight) {
        float scaleX = containerWidth / textureWidth;
        float scaleY = containerHeight / textureHeight;

        return Math.max(scaleX, scaleY);
    }

    /**
     * With a saved position, play waits for the seek to finish so the video does not briefly play
     * from the start; otherwise it plays at once, and both paths hide the controller.
     */
    final void seekToInitialPosition() {
        if (initialSeek != 0) {
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    mediaController.play();
                    mediaController.hide();
                }
            });
            mediaPlayer.seekTo(initialSeek);
        } else {
            mediaController.play();
            mediaController.hide();
        }
    }


    /**
     * Stores the mode, rescales the texture and updates the zoom icon; when startPlayback is true
     * the seek-and-play is posted to the controller's queue rather than run inline.
     */
    final void applyScaleType(ImageView.ScaleType scaleType, boolean startPlayback) {

        this.scaleType = scaleType;

        if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            textureView.setScaleX(1f);
            textureView.setScaleY(1f);
            zoomButton.setImageResource(DrawableIds.fitCenterIcon);
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // Needs measured sizes, which is why callers run this from a posted runnable after
            // layout; before layout the widths and heights are 0.
            float scale = computeScale(container.getWidth(), container.getHeight(), textureView.getWidth(), textureView.getHeight());
            textureView.setScaleX(scale);
            textureView.setScaleY(scale);
            zoomButton.setImageResource(DrawableIds.centerCropIcon);
        } else {
            throw new IllegalArgumentException("Poop");
        }

        if (startPlayback) {
            mediaController.post(new Runnable() {
                @Override
                public void run() {
                    seekToInitialPosition();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the video or the area around it shows the controller for one second.
        if (view.getId() == ViewIds.textureView || view.getId() == ViewIds.container) {

            if (mediaController != null) {
                mediaController.show((int) TimeUnit.SECONDS.toMillis(1));
            }

        } else if (view.getId() == ViewIds.zoomButton) {
            onClickZoom(view);
        }
    }


    /**
     * Called when the zoom button is clicked.
     *
     * @param view The zoom button.
     */
    public void onClickZoom(View view) {
        // Toggles between the two supported modes; any other mode is left unchanged.
        if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

        try {
            // A new player is built each time the surface becomes available, since
            // onSurfaceTextureDestroyed releases the previous one.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(getActivity(), getActivity().getIntent().getData());
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // prepare() blocks until the media is ready, so the video dimensions read on the next
            // line are valid.
            mediaPlayer.prepare();

            textureView.setContentSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());

            // Posted so it runs after the texture view is laid out and CENTER_CROP can use real
            // sizes.
            textureView.post(new Runnable() {
                @Override
                public void run() {
                    //Apply the saved scale mode once the view is laid out, then start playback if requested.
                    applyScaleType(scaleType, startPlayback);
                }
            });

            mediaPlayer.setOnCompletionListener(this);

            // The controller drives the player only through this adapter.
            mediaController.setPlayer(new MediaPlayerControlAdapter(mediaPlayer));



        } catch (IOException e) {

            // If loading fails, the player is released, the error view is shown, the video is
            // hidden and container taps are disabled so the controller can't be brought up.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            //There was a problem preparing the media player, show on screen problem.
            getView().findViewById(ViewIds.errorView).setVisibility(View.VISIBLE);
            mediaController.hide();
            textureView.setVisibility(View.GONE);
            container.setOnClickListener(null);
            return;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

        // The controller is released first so it stops using the player before the player is
        // released.
        mediaController.release();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }

        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mediaController != null) {
            mediaController.onPlaybackComplete();
        }
    }

    @Override
    public void setZoomButtonVisible(boolean show) {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        zoomButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

}
