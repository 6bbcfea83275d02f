/*
 * Tests RecordingExporter against recordings stored through RecordingStore with the local videos
 * provider. It checks where an export file goes and the size limits of both profiles, then a
 * successful export with metadata and one video track registered on Robolectric's retriever and
 * extractor shadows, then a failed export of an empty file with nothing registered. Success is
 * read from the ExportStatus column and the recording's export path; failure from one error event,
 * a FAILED status and a null export path.
 */
package com.evvalor.androideye.encoder.service.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper.ConvertStatus;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class RecordingExporterTest {
    private Context context;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(LocalVideosProvider.class);
        context = RuntimeEnvironment.getApplication();
    }

    private Recording addVideo(String name) throws Exception {
        // The folder path is joined to the name without a separator, so getRecordingsPath must end
        // in one.
        File video = new File(FileUtilities.getRecordingsPath(context) + name + ".mp4");
        new FileOutputStream(video).close();
        RecordingContainer container = RecordingStore.addLocalFootage(video.getPath());
        return container.getRecording();
    }

    @Test
    public void exportsGoToTheExportsFolderUnderTitleAndIdAtUpTo720p() throws Exception {
        Recording serve = addVideo("serve");
        File export = RecordingExporter.exportFileFor(context, serve);

        assertEquals(new File(FileUtilities.getExportPath(context)), export.getParentFile());
        // The name is the recording's name, an underscore and its id; a recording "serve" with id
        // 3 would give serve_3.mp4.
        assertEquals("serve_" + serve.getId() + ".mp4", export.getName());
        // The footage profile reads from the recording's own file.
        assertEquals(serve.getFilePath(), new FootageExportProfile().getSourcePath(serve));
        // 1280 is the long side of a 720p frame, the limit for both profiles.
        assertEquals(1280, new FootageExportProfile().getMaxLength());
        assertEquals(1280, new CritiqueExportProfile().getMaxLength());
    }

    @Test
    public void anExportIsMadeAndRecordedAsComplete() throws Exception {
        Recording serve = addVideo("volley");
        Uri uri = Uri.fromFile(new File(serve.getFilePath()));
        // The retriever is keyed by the two-argument data source, the extractor by the
        // three-argument one with null headers; both must match the URI the exporter opens.
        DataSource source = DataSource.toDataSource(context, uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri, null),
                                      MediaFormat.createVideoFormat("video/avc", 1280, 720), new byte[2048]);

        RecordingExporter exporter = new RecordingExporter(context, serve);
        TestSubscriber<Float> subscriber = new TestSubscriber<>();
        exporter.export(new FootageExportProfile()).subscribe(subscriber);

        // The checks run right after subscribe, so the export is expected to finish on the
        // subscribing thread.
        subscriber.assertNoErrors();
        subscriber.assertCompleted();
        assertEquals(ConvertStatus.COMPLETE, RecordingStore.getStatus(serve.getId(), "ExportStatus"));
        assertEquals(RecordingExporter.exportFileFor(context, serve).getPath(), exporter.getRecording().getExportPath());
        assertTrue(exporter.getRecording().isExported());
    }

    @Test
    public void anUnreadableVideoLeavesTheExportFailed() throws Exception {
        Recording lob = addVideo("lob");
        TestSubscriber<Float> subscriber = new TestSubscriber<>();
        // Nothing is registered for this URI and the file is empty, so the export cannot read it.
        new RecordingExporter(context, lob).export(new FootageExportProfile()).subscribe(subscriber);

        assertEquals(1, subscriber.getOnErrorEvents().size());
        assertEquals(ConvertStatus.FAILED, RecordingStore.getStatus(lob.getId(), "ExportStatus"));
        // Reloaded from the store, so the check sees the saved value rather than the object in
        // memory.
        assertNull(RecordingStore.getRecordingById(lob.getId()).getExportPath());
    }
}
