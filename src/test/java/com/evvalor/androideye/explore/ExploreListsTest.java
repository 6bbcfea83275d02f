package com.evvalor.androideye.explore;

import static com.evvalor.androideye.explore.ExploreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The explore lists load their pages from the cloud server and page on. */
@RunWith(RobolectricTestRunner.class)
public class ExploreListsTest {
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer(0).seed().start();
        TSCServerInfo.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        ExploreFragment.pageSize = 30;
    }

    private ExploreFragment start(android.content.Intent intent) throws Exception {
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(
                com.evvalor.androideye.fragments.GenericFragmentActivity.class, intent).setup().get();
        ExploreFragment fragment = (ExploreFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.evvalor.apps.coachseye.free.R.id.fragment_container);
        waitFor(() -> fragment.getAdapter().isLoaded());
        return fragment;
    }

    private android.content.Intent launched(java.util.function.Consumer<Activity> launch) {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        launch.accept(host);
        return Shadows.shadowOf(host).getNextStartedActivity();
    }

    private static List<String> titles(ExploreFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (VideoItem item : fragment.getAdapter().getItems()) {
            titles.add(item.Title);
        }
        return titles;
    }

    @Test
    public void latestLoadsNewestFirstAndPagesOn() throws Exception {
        ExploreFragment.pageSize = 4;
        ExploreFragment latest = start(launched(MissionControl::showLatest));
        assertEquals(List.of("Backhand drill", "Golf chip shot", "Batting stance", "Long jump approach"), titles(latest));

        latest.loadVideos(LoaderType.BOTTOM);
        waitFor(() -> latest.getAdapter().getItems().size() == 6);
        assertEquals("Golf swing, down the line", titles(latest).get(5));
    }

    @Test
    public void leaderboardAndStaffPicksLoadTheirLists() throws Exception {
        ExploreFragment leaderboard = start(launched(MissionControl::showLeaderboard));
        assertEquals("Tennis serve in slow motion", titles(leaderboard).get(0));
        assertEquals(6, titles(leaderboard).size());

        ExploreFragment picks = start(launched(MissionControl::showStaffPicks));
        assertEquals(List.of("Tennis serve in slow motion", "Golf swing, down the line"), titles(picks));
    }

    @Test
    public void userAndTaggedChannelsShowTheirVideos() throws Exception {
        ExploreFragment user = start(launched(a -> MissionControl.launchUserVideos(a, "ts-kim", "Kim Park")));
        assertEquals(6, titles(user).size());

        ExploreFragment golf = start(launched(a -> MissionControl.launchTaggedVideos(a, "Golf", "Golf")));
        assertEquals(List.of("Golf chip shot", "Golf swing, down the line"), titles(golf));
    }
}
