/*
 * Runs the cloud video import end to end against the LocalCloud rule. The first public video opens
 * in the details screen, where its title and view count are checked and it is marked viewed. The
 * import menu item then starts a download, and the test completes that download by hand. It copies
 * the video into a file, marks the request successful, gives the media retriever the file's size
 * and duration, and broadcasts completion. Finally it waits until the local videos provider lists
 * one COMPLETE recording under the video's title, and checks the video's local cache and progress.
 */
package com.evvalor.androideye.remote;

import static com.evvalor.androideye.cloud.LocalCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.TextView;

import com.evvalor.androideye.Caches;
import com.evvalor.androideye.cloud.LocalCloud;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.cloud.presentation.VideoListService;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.encoder.importer.DownloadTracker;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** A cloud video's details show, and importing it brings it among the local videos. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDetailsActivityTest {
    @Rule
    public LocalCloud cloud = new LocalCloud();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void detailsShowAndTheVideoImports() throws Exception {
        // Asks the local server for the public list with top set to 1 and takes its first item, so
        // every field checked below comes from that server.
        VideoItem video = VideoListService.fetchList("public", BundleUtils.bundleOf("top", 1)).items.get(0);
        RemoteDetailsActivity activity = Robolectric.buildActivity(RemoteDetailsActivity.class,
                RemoteDetailsActivity.createIntent(app, video, "Latest")).setup().get();

        assertEquals(video.Title, ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        assertEquals(Integer.toString(video.ViewCount), ((TextView) activity.findViewById(R.id.viewsText)).getText().toString());
        assertTrue(new ExploreHistory(activity).isViewed(video.Url));

        // The device has its download provider and free space; it downloads the video and its
        // media system reads it.
        LocalCloud.readyForDownloads();
        DownloadManager downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // A device numbers downloads from 1 (the host from 0, which the app reads as "none").
        downloadManager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/")));
        // The menu item is handed straight to the activity, and runImporter is called after each
        // step that gives work to the importer.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.remote_import));
        LocalCloud.runImporter();
        ShadowDownloadManager downloads = shadowOf(downloadManager);
        // Request 1 is the import's own download, the one enqueued after the one above, so the
        // test waits until the tracker holds it before reading it.
        waitFor(() -> DownloadTracker.getInstance().isTracked(1));
        DownloadManager.Request request = downloads.getRequest(1);
        // The test does the download itself: it copies the content URL into the external cache and
        // points the request's destination at that file.
        File file = new File(app.getExternalCacheDir(), "download.mp4");
        try (InputStream in = new URL(video.ContentUrl).openStream()) {
            Files.copy(in, file.toPath());
        }
        request.setDestinationUri(Uri.fromFile(file));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        DataSource source = DataSource.toDataSource(app, Uri.fromFile(file));
        // The retriever shadow reports only metadata registered for a data source, so width,
        // height and a 4000 ms duration are given for this file before completion is announced.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // The download id is put as a long to match the extra's type; the service this starts is
        // waited for and then run through the importer.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        LocalCloud.runImporter();

        // Polls the provider until exactly one row has ImportStatus COMPLETE and the video's title
        // as Name; the cursor is closed on every try.
        waitFor(() -> {
            try (Cursor c = app.getContentResolver().query(LocalVideosProvider.RecordingUris.recordingsUri,
                    null, "ImportStatus=? AND Name=?", new String[]{"COMPLETE", video.Title}, null)) {
                return c.getCount() == 1;
            }
        });
        // The copy is kept in the video's locker, where its details and progress find it.
        assertEquals(video.Id, video.getLocalCache().getRemoteRecording().getCloudId());
        // Blocks for the first progress value for the video; with the five-second timeout a
        // missing value fails the test instead of hanging it.
        assertNotNull(Caches.Progress.forVideoId(video.Id).timeout(5, TimeUnit.SECONDS).toBlocking().first());
    }
}
