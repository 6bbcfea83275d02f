/*
 * Checks that a failure to build the video renderer during prepare reaches the ExoPlayer.Listener
 * set on ExoPlayerController as a single onPlayerError call. The factory is given an empty
 * IFrameRenderer array, and the listener only collects errors.
 */
package com.torterex.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.media.renderer.IFrameRenderer;
import com.torterex.media.renderer.MultiVideoFrameTrackRendererFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerControllerTest {

    @Test
    public void aRendererThatCannotBeBuiltIsReportedToTheListener() {
        Handler handler = new Handler(Looper.getMainLooper());
        // A factory with no frame renderers left refuses to build one.
        ExoPlayerController controller = new ExoPlayerController(null, null, null,
            new MultiVideoFrameTrackRendererFactory(RuntimeEnvironment.getApplication(), new IFrameRenderer[0], handler),
            handler);
        // Collected in a list so both the count and the cause can be checked after prepare
        // returns.
        List<ExoPlaybackException> errors = new ArrayList<>();
        controller.setOnPlayerEventListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }

            @Override
            public void onPlayWhenReadyCommitted() {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                errors.add(error);
            }
        });

        // The assertions follow directly without idling the main looper, so the error has to reach
        // the listener before prepare returns.
        controller.prepare();

        assertEquals(1, errors.size());
        // The cause, not the reported error itself, is the factory's CreateException, so it
        // arrives wrapped in an ExoPlaybackException.
        assertTrue(errors.get(0).getCause() instanceof IVideoRendererFactory.CreateException);
        controller.release();
    }
}
