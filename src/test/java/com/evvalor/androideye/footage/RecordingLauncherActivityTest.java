/*
 * Runs the record flow end to end under Robolectric. It registers a back camera and a 480p
 * camcorder profile, grants camera and audio permissions and reports free storage.
 * RecordingLauncherActivity then hands off to PermissionsActivity, which starts CameraActivity.
 * The test gives the preview a surface texture, waits for CameraControllerFragment to open its
 * camera, and clicks the record button twice to start and stop a take. The emulated MediaRecorder
 * writes nothing, so the test writes bytes to the recorder's output path between the clicks. It
 * then checks that the file sits in the recordings folder and that LocalVideosProvider has a row
 * with that path.
 */
package com.evvalor.androideye.footage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;

import com.evvalor.android.recorder.camera.CameraControllerFragment;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.PermissionsActivity;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.widget.ScaledTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Recording from the start of the record flow: the camera screen records with the device's camera
 * (Robolectric's) and the take lands in the app's footage folder and in the local videos.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingLauncherActivityTest {

    @Test
    public void takeLandsInTheFootageFolderAndTheLocalVideos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0, back-facing, is the only camera Robolectric reports in this test.
        ShadowCamera.addCameraInfo(0, info);
        // The profile is registered for camera 0 at QUALITY_480P with a 640x480 frame, the same
        // size later given to the preview texture.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(0, 1, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        // Both permissions are granted up front, so the intent PermissionsActivity starts next is
        // the camera screen, as asserted below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Room for recording: 4 GB free (the recorder stops when the storage runs low).
        ShadowStatFs.registerStats(FileUtilities.getStorageDirectory(app), 2_000_000, 1_000_000, 1_000_000);

        // The launcher asks for the permissions, which then open the camera screen.
        RecordingLauncherActivity launcher = Robolectric.buildActivity(RecordingLauncherActivity.class).setup().get();
        // Each activity's started intent is read back and built by hand, since Robolectric does
        // not follow startActivity.
        Intent permissions = shadowOf(launcher).getNextStartedActivity();
        PermissionsActivity asking = Robolectric.buildActivity(PermissionsActivity.class, permissions).setup().get();
        Intent cameraIntent = shadowOf(asking).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        // Drains posted work so the camera screen's fragments are attached before they are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        // The preview's texture arrives and the camera opens.
        CameraControllerFragment preview = (CameraControllerFragment) camera.getSupportFragmentManager().findFragmentById(R.id.previewFrame);
        ScaledTextureView textureView = camera.findViewById(R.id.textureView);
        // Robolectric never creates a real surface, so the listener is called directly with a
        // texture of id 0 at 640x480.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper each round so any
        // result posted by the camera opening lands.
        for (int i = 0; i < 500 && preview.getCamera() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("camera opened", preview.getCamera());
        // Delivers one preview frame with empty data through the shadow camera's registered
        // preview callback.
        shadowOf(preview.getCamera()).invokePreviewCallback(new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();

        // The first click starts recording, and the progress view turning VISIBLE shows that it
        // began.
        camera.findViewById(R.id.recordButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.recordingProgress).getVisibility());
        // The device's encoder writes the take where the recorder was told to.
        Field recorderField = CameraControllerFragment.class.getDeclaredField("recorder");
        recorderField.setAccessible(true);
        File take = new File(shadowOf((MediaRecorder) recorderField.get(preview)).getOutputPath());
        byte[] video = "recorded frames".getBytes(StandardCharsets.UTF_8);
        Files.write(take.toPath(), video);
        // A second click on the same button stops the take.
        camera.findViewById(R.id.recordButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The take's folder must be exactly the recordings path, not just somewhere under storage.
        assertEquals(new File(FileUtilities.getRecordingsPath(app)), take.getParentFile());
        assertArrayEquals(video, Files.readAllBytes(take.toPath()));
        // The Path query matches the exact file path, so a row exists only if the stopped take was
        // registered as a local video.
        try (Cursor c = app.getContentResolver().query(LocalVideosProvider.RecordingUris.recordingsUri,
                null, "Path=?", new String[]{take.getPath()}, null)) {
            assertTrue("the take is a local video", c != null && c.moveToFirst());
        }
    }
}
