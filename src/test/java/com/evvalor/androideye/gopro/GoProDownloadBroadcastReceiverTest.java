/*
 * Follows one clip from the action camera into the local videos. CameraStandIn serves GOPR0001.MP4
 * and GoProDownloadService downloads it to the app's downloads folder. Once the main looper runs,
 * the download's result produces an ImporterService request. Both services are driven by calling
 * onHandleIntent directly, so the test decides when each runs. Metadata for the downloaded file is
 * registered in advance so the importer can read width, height and duration. The final query
 * checks for one completed import whose file holds the camera's bytes.
 */
package com.evvalor.androideye.gopro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.evvalor.android.gopro.GoProDownloadService;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.encoder.importer.ImporterService;
import com.evvalor.gopro.host.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A clip downloaded from the action camera (the stand-in) is imported as a local video. */
@RunWith(RobolectricTestRunner.class)
public class GoProDownloadBroadcastReceiverTest {
    private static final byte[] CLIP = "a clip from the camera".getBytes(StandardCharsets.UTF_8);

    private final Application app = RuntimeEnvironment.getApplication();
    private CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        camera = new CameraStandIn().start();
        camera.addVideo("GOPR0001.MP4", CLIP);
        // Registers free space for the storage directory, so any free-space check on it finds
        // room.
        ShadowStatFs.registerStats(FileUtilities.getStorageDirectory(app), 2_000_000, 1_000_000, 1_000_000);
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    /** Runs a request on the service, as its worker thread would. */
    private static void handle(IntentService service, Intent request) throws Exception {
        // onHandleIntent is protected, so reflection on IntentService reaches it and the request
        // runs on the test thread instead of the service's worker.
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, request);
    }

    @Test
    public void downloadedClipIsImported() throws Exception {
        // The same File serves as the download target given to the service and as the key for the
        // metadata below.
        File download = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "GOPR0001.mp4");
        // Metadata is registered against the DataSource of the file's Uri, which is the key the
        // shadow retriever looks up.
        DataSource downloaded = DataSource.toDataSource(app, Uri.fromFile(download));
        ShadowMediaMetadataRetriever.addMetadata(downloaded, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(downloaded, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(downloaded, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");

        AndroidEyeApplication.getInstance().prepareForDownload();
        GoProDownloadService.startDownload(app, Uri.parse("http://10.5.5.9:8080/videos/dcim/100GOPRO/GOPR0001.MP4"),
                download.getPath(), "com.evvalor.androideye.MainNotificationChannel", new Bundle());
        // startDownload only records a service start, so its intent is taken back from the shadow
        // application and handled here.
        handle(Robolectric.setupService(GoProDownloadService.class), shadowOf(app).getNextStartedService());
        // Idling lets the download's result reach the receiver, which starts the importer checked
        // next.
        shadowOf(Looper.getMainLooper()).idle();

        // The download's result reaches the receiver, which hands the file to the importer.
        Intent importRequest = shadowOf(app).getNextStartedService();
        assertEquals(ImporterService.class.getName(), importRequest.getComponent().getClassName());
        handle(Robolectric.setupService(ImporterService.class), importRequest);
        shadowOf(Looper.getMainLooper()).idle();

        // Only rows whose ImportStatus is COMPLETE are counted, so a count of one means exactly
        // one finished import.
        try (Cursor c = app.getContentResolver().query(LocalVideosProvider.RecordingUris.recordingsUri,
                null, "ImportStatus=?", new String[]{"COMPLETE"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The imported file's bytes equal CLIP, so the content came through the download and
            // the import unchanged.
            assertArrayEquals(CLIP, Files.readAllBytes(new File(c.getString(c.getColumnIndexOrThrow("Path"))).toPath()));
        }
    }
}
