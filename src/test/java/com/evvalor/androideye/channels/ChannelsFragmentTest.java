/*
 * Refreshes the cloud's channels asset, opens the channels screen in a GenericFragmentActivity,
 * finds a channel that only the cloud list contains, and checks that launching it starts a user
 * screen for that channel. The asset refresh is awaited first. The adapter is then polled through
 * waitFor, because its items arrive through the main looper.
 */
package com.evvalor.androideye.channels;

import static com.evvalor.androideye.cloud.LocalCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.cloud.LocalCloud;
import com.evvalor.androideye.cloud.assets.CloudAssetManager;
import com.evvalor.androideye.cloud.channels.Channel;
import com.evvalor.androideye.explore.ViewUserFragment;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.apps.coachseye.free.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The channels screen lists the cloud's channels after the built-in ones, and a channel opens its videos. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsFragmentTest {
    @Rule
    public LocalCloud cloud = new LocalCloud();

    @Test
    public void cloudChannelsAreListedAndOpenTheirVideos() {
        CloudAssetManager assets = CloudAssetManager.getInstance(RuntimeEnvironment.getApplication());
        assets.refreshAssets("channels");
        // The loop polls openAsset until it returns non-null, so the screen is built only after
        // the channels asset is available.
        waitFor(() -> assets.openAsset("channels") != null);

        FragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), ChannelsFragment.class, true))
                .setup().get();
        RecyclerView list = activity.findViewById(R.id.channels_recycler_view);
        ChannelAdapter adapter = (ChannelAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() > 4);

        // "Kim Park" is in the cloud's list only, not in the bundled one.
        Channel kim = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only rows of the adapter_item view type are passed to getTypedItem, so other row
            // types are skipped; if several rows match, the last one wins.
            if (adapter.getItemViewType(i) == R.id.adapter_item && "Kim Park".equals(adapter.getTypedItem(i).name)) {
                kim = adapter.getTypedItem(i);
            }
        }
        assertTrue(kim != null);
        kim.launch(activity);
        // Robolectric records the launched intent instead of starting it. Its extras show which
        // fragment the new activity hosts and which channel id it was given.
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewUserFragment.class.getName(), opened.getStringExtra(GenericFragmentActivity.EXTRA_FRAGMENT));
        assertEquals("ts-kim", opened.getStringExtra("com.evvalor.androideye.extra.EXTRA_TECHSMITH_ID"));
    }
}
