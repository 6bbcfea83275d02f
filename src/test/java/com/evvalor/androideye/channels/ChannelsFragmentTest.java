package com.evvalor.androideye.channels;

import static com.evvalor.androideye.explore.ExploreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.cloud.assets.CloudAssetManager;
import com.evvalor.androideye.cloud.channels.Channel;
import com.evvalor.androideye.explore.ChannelFragment;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The channels screen lists the cloud's channels, and a channel opens its videos. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsFragmentTest {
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
    public void cloudChannelsAreListedAndOpenTheirVideos() throws Exception {
        CloudAssetManager assets = CloudAssetManager.getInstance(RuntimeEnvironment.getApplication());
        assets.refreshAssets("channels");
        waitFor(() -> assets.openAsset("channels") != null);

        FragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), ChannelsFragment.class, true))
                .setup().get();
        RecyclerView list = activity.findViewById(R.id.channels_recycler_view);
        ChannelAdapter adapter = (ChannelAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() > 4);

        Channel golf = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == R.id.adapter_item && "Golf".equals(adapter.getTypedItem(i).name)) {
                golf = adapter.getTypedItem(i);
            }
        }
        assertTrue(golf != null);
        golf.launch(activity);
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelFragment.class.getName(), opened.getStringExtra(GenericFragmentActivity.EXTRA_FRAGMENT));
        assertEquals("Golf", opened.getStringExtra("search_term"));
    }
}
