/*
 * Tests the local export service through HeldEncoderService, whose schedule collects runnables
 * instead of running them, so the queue can be inspected and a run triggered by hand. Covered are
 * enqueue order and duplicate refusal, cancel, progress shown as a notification percent and
 * published to the static progress cache, the success and failure notifications, and a full
 * critique export with a recorded voice-over under device-console shadows. isExporting and
 * progressCache are reached through the class and EncoderManager is a singleton, so state left by
 * one test is visible to later ones.
 */
package com.evvalor.androideye.encoder.service.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.critique.AnalyzeActivity;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.encoder.EncoderManager;
import com.evvalor.androideye.encoder.PendingExport;
import com.evvalor.androideye.host.DeviceConsole;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class EncoderServiceTest {

    /** Keeps the queued runs instead of starting them, so the queue can be looked at. */
    public static class HeldEncoderService extends EncoderService {
        /**
         * Runnables are kept in the order schedule was called; none runs unless a test calls run.
         */
        final List<Runnable> held = new ArrayList<>();

        @Override
        protected void schedule(Runnable task) {
            held.add(task);
        }
    }

    private Context context;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // Registers the local videos provider with Robolectric for the tests that store
        // recordings.
        Robolectric.setupContentProvider(LocalVideosProvider.class);
        context = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private RecordingContainer addVideo(String name) throws Exception {
        // The folder path is joined to the name without a separator, so getRecordingsPath must end
        // in one for the file to land inside the folder.
        File video = new File(FileUtilities.getRecordingsPath(context) + name + ".mp4");
        // The file is left empty; tests that pass their own progress observable never read it.
        new FileOutputStream(video).close();
        return RecordingStore.addLocalFootage(video.getPath());
    }

    @Test
    public void exportsQueueInOrderOnceEachAndAQueuedOneCanBeCanceled() {
        HeldEncoderService service = Robolectric.buildService(HeldEncoderService.class).create().get();

        assertTrue(service.enqueue(101));
        assertTrue(service.enqueue(102));
        // A second enqueue of an id already queued is refused and keeps the first position.
        assertFalse(service.enqueue(101));
        assertEquals(Arrays.asList(101L, 102L), service.getQueue());
        // An id counts as exporting as soon as it is queued, before any run starts.
        assertTrue(EncoderService.isExporting(102));

        service.cancel(102);
        assertEquals(Arrays.asList(101L), service.getQueue());
        assertFalse(EncoderService.isExporting(102));
        // Two runnables were scheduled, one per accepted enqueue, and cancelling does not remove
        // the held one.
        assertEquals(2, service.held.size());
        // Cancels the last queued id so no queued export remains when the test ends.
        service.cancel(101);
    }

    @Test
    public void progressShowsAsAPercentAndSuccessHandsTheExportToItsPendingShares() throws Exception {
        final RecordingContainer serve = addVideo("serve");
        final long id = serve.getRecordingId();
        PendingExport pending = new PendingExport(id, null, true);
        EncoderManager.getInstance().addPendingExport(pending);
        HeldEncoderService service = Robolectric.buildService(HeldEncoderService.class).create().get();
        final List<Float> published = new ArrayList<>();
        // Subscribing before the run records every value published for this id; only the last two
        // are checked, so a value the cache emits on subscribe does not matter.
        EncoderService.progressCache.observe(id).subscribe(published::add);
        // An array lets the lambda store the notification it reads.
        final Notification[] midway = new Notification[1];

        service.runExport(serve, Observable.create(subscriber -> {
            subscriber.onNext(0.42f);
            // Read between the two emissions, so it shows the notification for 0.42.
            midway[0] = notifications.getNotification(null, EncoderService.PROGRESS_NOTIFICATION_ID);
            subscriber.onNext(1f);
            subscriber.onCompleted();
        }));

        // 0.42 becomes 42 out of 100.
        assertEquals(42, midway[0].extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(Arrays.asList(0.42f, 1f), published.subList(published.size() - 2, published.size()));
        // Once the run completes the progress notification is gone.
        assertNull(notifications.getNotification(null, EncoderService.PROGRESS_NOTIFICATION_ID));
        assertNotNull(notifications.getNotification(null, pending.getNotificationId()));
        // On success the pending exports for this id are handed off and removed.
        assertTrue(EncoderManager.getInstance().getPendingExports(id).isEmpty());
        assertFalse(EncoderService.isExporting(id));
    }

    @Test
    public void aFailedExportIsReportedPerRecording() throws Exception {
        RecordingContainer serve = addVideo("lob");
        HeldEncoderService service = Robolectric.buildService(HeldEncoderService.class).create().get();

        // Observable.error fails at once, with no progress values.
        service.runExport(serve, Observable.<Float>error(new java.io.IOException("no codec")));

        // Failures are posted under the ExportFailure tag with the recording id cast to int as the
        // notification id.
        assertNotNull(notifications.getNotification("ExportFailure", (int) serve.getRecordingId()));
        assertNull(notifications.getNotification(null, EncoderService.PROGRESS_NOTIFICATION_ID));
    }

    @Test
    @Config(shadows = {DeviceConsole.Mp4Retriever.class, DeviceConsole.Mp4Extractor.class, DeviceConsole.SurfaceCodec.class,
            DeviceConsole.WindowEgl.class, DeviceConsole.PresentationTime.class, DeviceConsole.FileRecorder.class})
    public void aCritiqueWithAVoiceOverIsCompositedAndExported() throws Exception {
        // Recording a voice-over needs the audio permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AnalyzeActivity analyze = Robolectric.buildActivity(AnalyzeActivity.class,
            AnalyzeActivity.createIntent(context, addVideo("serve"))).setup().get();
        // The first click starts the voice-over and the second stops it, with 500 ms of clock
        // between them.
        analyze.onClickRecord(null);
        SystemClock.sleep(500);
        analyze.onClickRecord(null);
        RecordingContainer critique = analyze.getSavedCritique();
        PendingExport pending = new PendingExport(critique.getRecordingId(), null, true);
        EncoderManager.getInstance().addPendingExport(pending);
        HeldEncoderService service = Robolectric.buildService(HeldEncoderService.class).create().get();

        service.enqueue(critique.getRecordingId());
        // Runs the one scheduled export on the test thread, so its result is in place for the
        // checks below.
        service.held.get(0).run();

        assertNotNull(notifications.getNotification(null, pending.getNotificationId()));
        // The export file must exist with some content.
        assertTrue(RecordingExporter.exportFileFor(context, critique.getRecording()).length() > 0);
    }
}
