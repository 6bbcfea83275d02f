/*
 * Drives each explore list the way the app opens it: a launch call on a host activity fires an
 * intent, open replays that intent into a GenericFragmentActivity, finds the ExploreFragment in
 * its container and waits for the first page. pages then asks for the next page with
 * LoaderType.BOTTOM and records the joined titles before and after. ExploreFragment.pageSize is
 * static shared state, so tests set it before opening a list and restorePageSize resets it after
 * each test. The LocalCloud rule is in place for every test, and its waitFor polls the load
 * conditions.
 */
package com.evvalor.androideye.explore;

import static com.evvalor.androideye.cloud.LocalCloud.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.cloud.LocalCloud;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.apps.coachseye.free.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Each explore list, opened as MissionControl opens it, loads its first page from the cloud and pages on. */
@RunWith(RobolectricTestRunner.class)
public class ExploreListsTest {
    @Rule
    public LocalCloud cloud = new LocalCloud();

    @After
    public void restorePageSize() {
        // Puts back 30 so a small page size set by one test does not carry into the next, since
        // the field is static.
        ExploreFragment.pageSize = 30;
    }

    private static ExploreFragment open(Consumer<Activity> launch) {
        // A bare FragmentActivity is enough as host: the launch call only needs an Activity to
        // start from, and the intent it starts is captured rather than run.
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        launch.accept(host);
        // Robolectric does not start the next activity by itself, so the intent the launch call
        // fired is read back and built by hand below, with the extras MissionControl chose.
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        FragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class, intent).setup().get();
        ExploreFragment fragment = (ExploreFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // Waits until the adapter holds the first page and no page request is in flight, so the
        // titles read next are stable.
        waitFor(() -> fragment.getAdapter().isLoaded() && !fragment.getPages().isLoading());
        return fragment;
    }

    /** The titles listed after the first page and after paging on once. */
    private static List<String> pages(Consumer<Activity> launch) {
        ExploreFragment fragment = open(launch);
        List<String> titles = new ArrayList<>();
        // Index 0 holds the first page and index 1 the list after one bottom load; with pageSize
        // 4, entry 0 has four titles and entry 1 adds the next page.
        titles.add(titles(fragment));
        // LoaderType.BOTTOM asks for the page after the last one loaded, as scrolling to the end
        // would.
        fragment.loadVideos(LoaderType.BOTTOM);
        waitFor(() -> !fragment.getPages().isLoading());
        titles.add(titles(fragment));
        return titles;
    }

    private static String titles(ExploreFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (VideoItem item : fragment.getAdapter().getItems()) {
            titles.add(item.Title);
        }
        // A title that holds a comma, like "Golf swing, down the line", reads as two parts in the
        // joined string, but the assertions compare whole strings so this does not matter.
        return String.join(", ", titles);
    }

    @Test
    public void latestLeaderboardAndStaffPicksPage() {
        // With 4 a page, the latest and leaderboard lists each show four videos first and then
        // their last two, six in all.
        ExploreFragment.pageSize = 4;
        assertEquals(List.of("Backhand drill, Golf chip shot, Batting stance, Long jump approach",
                "Backhand drill, Golf chip shot, Batting stance, Long jump approach, Tennis serve in slow motion, Golf swing, down the line"),
                pages(MissionControl::showLatest));
        assertEquals(List.of("Tennis serve in slow motion, Batting stance, Golf swing, down the line, Long jump approach",
                "Tennis serve in slow motion, Batting stance, Golf swing, down the line, Long jump approach, Golf chip shot, Backhand drill"),
                pages(MissionControl::showLeaderboard));
        // A page of 1 makes the staff picks grow by exactly one title per load.
        ExploreFragment.pageSize = 1;
        assertEquals(List.of("Tennis serve in slow motion", "Tennis serve in slow motion, Golf swing, down the line"),
                pages(MissionControl::showStaffPicks));
    }

    @Test
    public void channelTagAndUserListsPage() {
        ExploreFragment.pageSize = 1;
        // The short channel list pages on by itself as it scrolls below its header.
        assertEquals("Golf chip shot, Golf swing, down the line",
                pages(a -> MissionControl.launchTaggedVideos(a, "Golf", "Golf")).get(1));
        // A user's list pages by 30 from its last video: paging past Kim's six adds none.
        String kims = "Backhand drill, Golf chip shot, Batting stance, Long jump approach, "
                + "Tennis serve in slow motion, Golf swing, down the line";
        // Both entries are equal because the first page already holds all six videos and the
        // bottom load adds nothing new.
        assertEquals(List.of(kims, kims), pages(a -> MissionControl.launchUserVideos(a, "ts-kim", "Kim Park")));
    }
}
