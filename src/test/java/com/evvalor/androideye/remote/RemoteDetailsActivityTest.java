package com.evvalor.androideye.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evvalor.androideye.cloud.LocalCloud;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.cloud.presentation.VideoListService;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;

import org.junit.Rule;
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
    @Rule
    public LocalCloud cloud = new LocalCloud();

    @Test
    public void detailsShowAndTheVideoImports() {
        VideoItem video = VideoListService.fetchList("public", BundleUtils.bundleOf("top", 1)).items.get(0);
        RemoteDetailsActivity activity = Robolectric.buildActivity(RemoteDetailsActivity.class,
                RemoteDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), video, "Latest")).setup().get();

        assertEquals(video.Title, ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        assertEquals(Integer.toString(video.ViewCount), ((TextView) activity.findViewById(R.id.viewsText)).getText().toString());
        assertTrue(new ExploreHistory(activity).isViewed(video.Url));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.remote_import));
        // The importer (tested on its own) is asked to download the video's content.
        assertEquals(video.getContentUri(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getData());
    }
}
