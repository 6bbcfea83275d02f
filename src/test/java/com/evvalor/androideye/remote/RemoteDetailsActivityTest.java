package com.evvalor.androideye.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.cloud.presentation.VideoListService;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.cloudserver.CloudServer;
import com.evvalor.utilities.BundleUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

/** A cloud video's details show, and the video can be imported. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDetailsActivityTest {
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer(0).seed().start();
        TSCServerInfo.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void detailsShowAndTheVideoImports() {
        VideoItem video = VideoListService.fetchList("public", BundleUtils.bundleOf("top", 1)).items.get(0);
        RemoteDetailsActivity activity = Robolectric.buildActivity(RemoteDetailsActivity.class,
                RemoteDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), video, "Latest")).setup().get();

        assertEquals(video.Title, ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        assertEquals(Integer.toString(video.ViewCount), ((TextView) activity.findViewById(R.id.viewsText)).getText().toString());
        assertTrue(new ExploreHistory(activity).isViewed(video.Url));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.remote_import));
        assertTrue("the import was started",
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null
                        || Shadows.shadowOf((android.app.DownloadManager) activity
                        .getSystemService(android.content.Context.DOWNLOAD_SERVICE)).getRequestCount() > 0);
    }
}
