/*
 * Runs the download service end to end against a CameraStandIn that serves one clip. The test
 * registers a local-broadcast receiver for the success action with file-scheme video data and
 * requests the download through startDownload. It then runs the queued service intent by hand and
 * drains the main looper so the broadcast is delivered. It checks that the destination file holds
 * exactly the served bytes, and that a single success broadcast carries the file URI and the title
 * extra passed in.
 */
package com.evvalor.android.gopro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvalor.gopro.host.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A clip on the action camera (the stand-in, at the camera's address) is downloaded to a file. */
@RunWith(RobolectricTestRunner.class)
public class GoProDownloadServiceTest {
    private static final byte[] CLIP = "a clip from the camera".getBytes(StandardCharsets.UTF_8);

    private final Application app = RuntimeEnvironment.getApplication();
    private CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        // Each test gets its own camera server with the clip already added, and stopCamera shuts
        // it down afterwards.
        camera = new CameraStandIn().start();
        camera.addVideo("GOPR0001.MP4", CLIP);
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void downloadsTheClipAndReportsTheFile() throws Exception {
        List<Intent> results = new ArrayList<>();
        IntentFilter succeeded = new IntentFilter("com.evvalor.androideye.gopro.ACTION_DOWNLOAD_SUCCEEDED");
        // The filter matches only file URIs with a video type, so the success intent must carry
        // both for results to fill.
        succeeded.addDataScheme("file");
        succeeded.addDataType("video/*");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, succeeded);
        File destination = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "GOPR0001.mp4");
        Bundle extras = new Bundle();
        extras.putString("com.evvalor.androideye.extra.EXTRA_TITLE", "GOPR0001");

        GoProDownloadService.startDownload(app, Uri.parse("http://10.5.5.9:8080/videos/dcim/100GOPRO/GOPR0001.MP4"),
                destination.getPath(), "com.evvalor.androideye.MainNotificationChannel", extras);
        // Under Robolectric, startDownload only queues a service start. The test takes that intent
        // and passes it to onHandleIntent on the test thread.
        Intent started = shadowOf(app).getNextStartedService();
        GoProDownloadService service = Robolectric.setupService(GoProDownloadService.class);
        service.onHandleIntent(started);
        // LocalBroadcastManager delivers broadcasts through the main looper, so the looper must be
        // idled before results is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(CLIP, Files.readAllBytes(destination.toPath()));
        assertEquals(1, results.size());
        assertEquals(Uri.fromFile(destination), results.get(0).getData());
        assertEquals("GOPR0001", results.get(0).getStringExtra("com.evvalor.androideye.extra.EXTRA_TITLE"));
    }
}
