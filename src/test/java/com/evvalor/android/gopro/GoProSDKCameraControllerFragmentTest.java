/*
 * Drives the camera screen against a CameraStandIn. Each test starts the camera and joins its
 * Wi-Fi through CameraConsole, sets camera state directly with send, opens CameraActivity with the
 * extra that selects the action camera, and polls with waitFor. Commands from the screen go out as
 * C2Service intents, and waitFor runs them by hand. Screen state and camera state therefore only
 * advance inside that loop.
 */
package com.evvalor.android.gopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evvalor.androideye.footage.CameraActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.gopro.host.CameraConsole;
import com.evvalor.gopro.host.CameraStandIn;
import com.torterex.wsdk.service.C2Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** The camera screen on the action camera (the stand-in): its status shows, and mode and shutter commands reach it. */
@RunWith(RobolectricTestRunner.class)
public class GoProSDKCameraControllerFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        camera = new CameraStandIn().start();
        CameraConsole.joinCameraWifi(app);
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    /**
     * Sends a control command straight to the camera's HTTP port, bypassing the screen. It reads
     * the reply to the end so the request has finished before the test goes on.
     */
    private void send(String command) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + camera.getPort() + "/gp/gpControl/command/" + command).openStream()) {
            in.readAllBytes();
        }
    }

    private CameraActivity openCameraScreen() {
        Intent intent = new Intent(app, CameraActivity.class)
                .putExtra("com.evvalor.androideye.footage.CameraActivity.EXTRA_USE_GOPRO", true);
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    /** Runs the main thread and the camera commands the screen sends, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // onHandleIntent is protected on IntentService, so reflection is used to call it for each
        // C2Service intent started since the last pass.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Application app = RuntimeEnvironment.getApplication();
        // Polls up to 100 times at 100 ms, about ten seconds in all. Each pass sleeps so the
        // camera's server can answer, then idles the main looper so replies are delivered.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // Any other service intent is taken off the queue but never run.
                if (started.getComponent().getClassName().equals(C2Service.class.getName())) {
                    handle.invoke(Robolectric.setupService(C2Service.class), started);
                }
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aRecordingCameraShowsAsRecording() throws Exception {
        // The camera is already recording before the screen opens, so the indicator can only come
        // from the status the screen reads.
        send("shutter?p=1");

        CameraActivity screen = openCameraScreen();

        waitFor(() -> screen.findViewById(R.id.recordingProgress).getVisibility() == View.VISIBLE);
    }

    @Test
    public void recordBeforeTheCameraConnectsFailsInsteadOfCrashing() {
        CameraActivity screen = openCameraScreen();

        // The click comes at once, before any C2Service command has run, so no camera is connected
        // yet.
        screen.findViewById(R.id.recordButton).performClick();

        // The failure surfaces as a toast rather than an exception.
        assertEquals(app.getString(R.string.recording_start_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modeAndShutterCommandsReachTheCamera() throws Exception {
        // Starts the camera in mode 1, so reaching mode group 0 depends on the screen's own
        // command.
        send("mode?p=1");
        CameraActivity screen = openCameraScreen();
        // The screen puts the camera in video mode.
        waitFor(() -> camera.getModeGroup() == 0);

        // The same button starts and then stops recording. Each click's command only reaches the
        // camera when waitFor runs the queued service.
        screen.findViewById(R.id.recordButton).performClick();
        waitFor(camera::isRecording);
        // The status shows the camera recording.
        GoProSDKCameraControllerFragment preview = (GoProSDKCameraControllerFragment)
                screen.getSupportFragmentManager().findFragmentById(R.id.previewFrame);
        waitFor(() -> preview.getCamera().isShutterOn());
        screen.findViewById(R.id.recordButton).performClick();
        waitFor(() -> !camera.isRecording());
        // The screen leaves the recording state.
        waitFor(() -> screen.findViewById(R.id.recordingProgress).getVisibility() == View.GONE);
    }
}
