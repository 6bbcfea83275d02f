/*
 * Exercises the import path end to end. A JDK HttpServer on a loopback port picked by the system
 * serves the clip or a 404 according to the serving flag, and ImporterActivity is launched with a
 * share or view intent. runImporter then feeds each service start the application recorded into
 * onHandleIntent on one service instance. Results are read back from the local videos provider,
 * keeping rows whose ImportStatus is COMPLETE, and from the notifications posted under the
 * ImportSuccess and ImportFailure tags.
 */
package com.evvalor.androideye.encoder.importer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.notifications.ImportNotifications;
import com.sun.net.httpserver.HttpServer;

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
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Videos come into the app: shared from another app, from a URL (served on 127.0.0.1), and again
 * from the failure notification's retry once the source is back.
 */
@RunWith(RobolectricTestRunner.class)
public class ImporterServiceTest {
    /**
     * The same bytes are the served body and the expected file content, so a byte-for-byte compare
     * proves the copy.
     */
    private static final byte[] VIDEO = "a shared video".getBytes(StandardCharsets.UTF_8);

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * volatile because the server's handler thread reads it while the test thread sets it.
     */
    private volatile boolean serving;

    @Before
    public void setUp() throws Exception {
        // 1,000,000 free and available blocks are far more than the clip's few bytes, so the space
        // check passes.
        ShadowStatFs.registerStats(FileUtilities.getStorageDirectory(app), 2_000_000, 1_000_000, 1_000_000);
        // Failure notifications are kept by a singleton, so one left from an earlier test would
        // otherwise show up here.
        ImportNotifications.getInstance().clearFailures();
        // Port 0 lets the system pick a free port, which clipUrl reads back; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            if (serving) {
                // The declared length equals the body length, so the client receives a complete
                // fixed-length response.
                exchange.sendResponseHeaders(200, VIDEO.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(VIDEO);
                }
            } else {
                // A length of -1 means no body, and close ends the exchange because no response
                // stream is opened.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The media system can read the video at this URI (Robolectric's retriever is the device's). */
    private void isAVideo(Uri uri) {
        // Metadata is keyed on the data source built from this URI, so the importer has to open
        // exactly the same URI for the values to be found.
        DataSource source = DataSource.toDataSource(app, uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
    }

    /** Runs the importer on every request that was sent to it. */
    private void runImporter() {
        ImporterService service = Robolectric.setupService(ImporterService.class);
        Intent request;
        // The loop keeps draining until no start is left, so requests queued while an earlier one
        // ran are handled too.
        while ((request = shadowOf(app).getNextStartedService()) != null) {
            // Called directly on the test thread, so each import finishes before the next request
            // is taken.
            service.onHandleIntent(request);
        }
        // Work the imports posted to the main thread, such as notification updates, runs here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The files of the local videos whose import completed. */
    private List<File> importedFiles() {
        List<File> files = new ArrayList<>();
        // A failed or still-running import is not COMPLETE, so it leaves the list empty.
        try (Cursor c = app.getContentResolver().query(LocalVideosProvider.RecordingUris.recordingsUri,
                null, "ImportStatus=?", new String[]{"COMPLETE"}, null)) {
            while (c.moveToNext()) {
                files.add(new File(c.getString(c.getColumnIndexOrThrow("Path"))));
            }
        }
        return files;
    }

    private Uri clipUrl() {
        return Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4");
    }

    @Test
    public void sharedVideoIsImported() throws Exception {
        File shared = new File(app.getCacheDir(), "shared.mp4");
        Files.write(shared.toPath(), VIDEO);
        Uri uri = Uri.fromFile(shared);
        isAVideo(uri);

        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri);
        Robolectric.buildActivity(ImporterActivity.class, share).setup();
        runImporter();

        List<File> imported = importedFiles();
        assertEquals(1, imported.size());
        // The imported copy must sit directly in the recordings folder.
        assertEquals(new File(FileUtilities.getRecordingsPath(app)), imported.get(0).getParentFile());
        assertArrayEquals(VIDEO, Files.readAllBytes(imported.get(0).toPath()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull("import succeeded notification", shadowOf(notifications).getNotification("ImportSuccess", 0));
    }

    @Test
    public void videoIsImportedFromAUrl() throws Exception {
        // Set before the activity starts, so the first request already gets the clip.
        serving = true;
        isAVideo(clipUrl());

        Robolectric.buildActivity(ImporterActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(clipUrl(), "video/mp4")).setup();
        runImporter();

        List<File> imported = importedFiles();
        assertEquals(1, imported.size());
        assertArrayEquals(VIDEO, Files.readAllBytes(imported.get(0).toPath()));
    }

    @Test
    public void failedImportIsRetriedFromTheNotification() throws Exception {
        // serving stays false, so this first attempt gets a 404 and fails.
        isAVideo(clipUrl());
        ImporterService.startImport(app, clipUrl(), null);
        runImporter();
        assertTrue(importedFiles().isEmpty());

        // The failure notification offers a retry; by then the video is there.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification failure = shadowOf(notifications).getNotification("ImportFailure", 0);
        // The retry is expected as the notification's first action.
        assertEquals(app.getString(com.evvalor.apps.coachseye.free.R.string.retry), failure.actions[0].title.toString());
        serving = true;
        // Sending the PendingIntent records the service start it wraps, which the next runImporter
        // drains.
        failure.actions[0].actionIntent.send();
        runImporter();

        List<File> imported = importedFiles();
        assertEquals(1, imported.size());
        assertArrayEquals(VIDEO, Files.readAllBytes(imported.get(0).toPath()));
    }
}
