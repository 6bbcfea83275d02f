/*
 * Starts a CameraStandIn with two clips before each test, joins the camera's Wi-Fi through
 * CameraConsole and stores a "token" in the AuthSession preferences. The test then opens
 * GoProActivity and sends a scan-results broadcast. It polls the video list until its adapter
 * holds two items, which shows the screen connected and listed both clips. stopCamera runs after
 * each test so the next one starts a fresh camera.
 */
package com.evvalor.androideye.gopro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.gopro.host.CameraConsole;
import com.evvalor.gopro.host.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** On the camera's Wi-Fi, the action-camera screen finds the camera (the stand-in), connects and lists its clips. */
@RunWith(RobolectricTestRunner.class)
public class GoProConnectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        camera = new CameraStandIn().start();
        camera.addVideo("GOPR0001.MP4", "a clip".getBytes(StandardCharsets.UTF_8));
        camera.addVideo("GOPR0002.MP4", "another clip".getBytes(StandardCharsets.UTF_8));
        CameraConsole.joinCameraWifi(app);
        // commit, unlike apply, writes the token synchronously, so it is stored before the screen
        // is built.
        app.getSharedPreferences("com.evvalor.androideye.cloud.auth.AuthSession", Context.MODE_PRIVATE)
                .edit().putString("token", "signed-in").commit();
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void findsConnectsAndListsTheClips() throws Exception {
        GoProActivity screen = Robolectric.buildActivity(GoProActivity.class).setup().get();
        // Announces finished Wi-Fi scan results, as the system would after a scan.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        RecyclerView clips = null;
        // Polls up to 100 times at 100 ms, idling the main looper so posted results run. The list
        // is looked up again each round because it may not exist at first.
        for (int i = 0; i < 100 && (clips == null || clips.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            clips = screen.findViewById(R.id.videoList);
        }
        assertEquals(2, clips.getAdapter().getItemCount());
    }
}
