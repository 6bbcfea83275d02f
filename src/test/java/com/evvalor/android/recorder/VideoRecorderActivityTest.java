/*
 * Runs the video recorder activity on Robolectric's camera shadows. One test installs a back
 * camera with a 480p profile and hands the preview a texture and a frame. It then picks a 5-second
 * countdown, records, stops, and listens on a named bus for the saved take. The other test has no
 * camera and checks that a failed start leaves recording off and the requested orientation
 * unchanged. The test object itself subscribes to the bus through onRecordedFile, which collects
 * events in saved.
 */
package com.evvalor.android.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvalor.android.recorder.camera.CameraControllerFragment;
import com.evvalor.android.recorder.events.RecordedFileEvent;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.Buses;
import com.evvalor.widget.ScaledTextureView;
import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by onRecordedFile only while the test is registered on the recorderTest bus.
     */
    private final List<RecordedFileEvent> saved = new ArrayList<>();

    @Subscribe
    public void onRecordedFile(RecordedFileEvent event) {
        saved.add(event);
    }

    /**
     * A device with one back camera that records 480p at 640x480 (one of the shadow camera's
     * preview sizes), and no Camera2 camera, so the Camera1 controller is used.
     */
    private static void addCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Sensor orientation in degrees, as Camera.CameraInfo reports it.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Registers a profile for camera 0 at QUALITY_480P with a 640x480 frame; the other
        // arguments fill CamcorderProfile's remaining fields.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(0, 1, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
    }

    @Test
    public void recordsAfterTheChosenCountdownAndPostsTheTake() throws Exception {
        addCamera();
        // The output directory and the bus name both travel as extras, and the test registers on
        // that same bus name below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRecorderActivity.class)
                .putExtra("com.evvalor.extra.outputDirectory", folder.getRoot().getPath())
                .putExtra("com.evvalor.extra.eventBus", "recorderTest");
        VideoRecorderActivity activity = Robolectric.buildActivity(VideoRecorderActivity.class, intent).setup().get();
        // Registered after setup, so only events produced by this recording reach saved.
        Buses.register("recorderTest", this);
        // The host puts the preview in, as the app's camera screen does when it has none.
        activity.replacePreviewFragment();
        shadowOf(Looper.getMainLooper()).idle();

        // The preview's texture arrives, the camera opens off the main thread and sends a frame.
        CameraControllerFragment preview = (CameraControllerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.previewFrame);
        ScaledTextureView textureView = activity.findViewById(R.id.textureView);
        // No real surface is ever created, so the texture listener is called by hand with a
        // 640x480 texture.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        // Waits up to 500 passes of 10 ms, five seconds in all, for the camera to open off the
        // main thread. It idles the looper each time so the result is delivered.
        for (int i = 0; i < 500 && preview.getCamera() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("camera opened", preview.getCamera());
        // An empty frame buffer is enough to trigger the controller's handling of the first
        // preview frame.
        shadowOf(preview.getCamera()).invokePreviewCallback(new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();

        // 1080p is asked for; the camera only has 480p, which the controller falls back to.
        assertEquals("480p", ((Button) activity.findViewById(R.id.settingsButton)).getText().toString());

        // Timer: pick "5 seconds" (15, 10, 5, none), then record.
        activity.findViewById(R.id.timerButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list reads 15, 10, 5, none, so item 2 is 5 seconds.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        assertEquals(5, activity.getCountdownSeconds());
        activity.findViewById(R.id.recordButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 2.5 s into a 5 s countdown, the dialog shows 3 and recording has not begun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        TextView countdown = ShadowAlertDialog.getLatestDialog().findViewById(R.id.count_down_text);
        assertEquals("3", countdown.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.recordingProgress).getVisibility());

        // Three more seconds carry past the 5 s mark, so recording is now on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recordingProgress).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deleteButton).getVisibility());

        // Stop: the take is posted on the recorder's bus with a preview asked for.
        activity.findViewById(R.id.recordButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).showPreview);
        // The take lands in the directory passed as the output extra.
        assertEquals(folder.getRoot(), saved.get(0).file.getParentFile());
        assertEquals(View.GONE, activity.findViewById(R.id.recordingProgress).getVisibility());
        Buses.unregister("recorderTest", this);
    }

    @Test
    public void aRecordingThatFailsToStartReleasesTheOrientationLock() {
        // No addCamera here and no bus extra, so the preview has no camera to record with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRecorderActivity.class)
                .putExtra("com.evvalor.extra.outputDirectory", folder.getRoot().getPath());
        VideoRecorderActivity activity = Robolectric.buildActivity(VideoRecorderActivity.class, intent).setup().get();
        // No camera: the preview cannot record.
        activity.replacePreviewFragment();
        shadowOf(Looper.getMainLooper()).idle();
        // Captured after setup, so the last assertion shows whether a failed start left the
        // requested orientation as it found it.
        int orientation = activity.getRequestedOrientation();

        activity.findViewById(R.id.recordButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isRecording());
        assertEquals(orientation, activity.getRequestedOrientation());
    }
}
