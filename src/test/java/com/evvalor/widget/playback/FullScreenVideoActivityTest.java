/*
 * Drives the full-screen video player under Robolectric, with ShadowMediaPlayer told in advance
 * how each file URI behaves. A helper starts the activity through its own start method, fires the
 * texture listener and drains the main looper so playback setup runs. One test checks that a tap
 * shows the controls and zoom button, that they hide after about a second, and that zoom changes
 * the scale and system UI flags. The other checks that a failing source swaps the video for the
 * error view.
 */
package com.evvalor.widget.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.widget.ScaledTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoActivityTest {

    /**
     * Goes through FullScreenVideoActivity.start, so the intent under test is the one that method
     * builds, captured from the launcher's shadow instead of written by hand.
     */
    private FullScreenVideoActivity startWith(Uri video) {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        FullScreenVideoActivity.start(launcher, video, true);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        FullScreenVideoActivity activity = Robolectric.buildActivity(FullScreenVideoActivity.class, started).setup().get();
        ScaledTextureView textureView = activity.findViewById(R.id.textureView);
        // Robolectric creates no real surface, so the listener the activity installed is invoked
        // directly with a 1080x1920 size, as the point where the surface becomes ready.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        // Runs the work posted to the main looper by that callback before the test asserts
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void playsTheVideoAndTogglesFitAndFill() {
        Uri video = Uri.parse("file:///sdcard/clip.mp4");
        // MediaInfo(10000, 0) registers a 10000 ms duration and no preparation delay for this
        // exact data source, so the shadow player prepares it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        FullScreenVideoActivity activity = startWith(video);

        com.evvalor.widget.MediaController controller = activity.findViewById(R.id.mediaController);
        assertEquals(View.INVISIBLE, controller.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.zoomButton).getVisibility());

        // A tap on the video brings the controls and the zoom button up for a second.
        activity.findViewById(R.id.textureView).performClick();
        assertEquals(View.VISIBLE, controller.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zoomButton).getVisibility());
        // Advances the paused main looper by 1100 ms, past the one-second display, so the delayed
        // hide runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals(View.INVISIBLE, controller.getVisibility());

        // The zoom button switches from filling the screen to fitting the video in it.
        activity.findViewById(R.id.zoomButton).performClick();
        // A scaleX of exactly 1, with zero tolerance, is the fitted state; the decor view check
        // only requires some system UI flag to be set, not a particular one.
        assertEquals(1f, activity.findViewById(R.id.textureView).getScaleX(), 0f);
        assertTrue(activity.getWindow().getDecorView().getSystemUiVisibility() != 0);
    }

    @Test
    public void showsTheErrorForAVideoThatCannotBePlayed() {
        Uri video = Uri.parse("file:///sdcard/broken.mp4");
        // addException makes setting this data source throw the IOException, so the test sees how
        // the activity handles a source that fails when set.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video),
                new IOException("Unreadable"));
        FullScreenVideoActivity activity = startWith(video);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textureView).getVisibility());
    }
}
