/*
 * Checks how SyncState turns a locker's local and remote video id sets, plus an optional fetch
 * error, into the tasks one sync run performs. Each test builds a locker through locker(), plans
 * through plan() and inspects the task list. A never-synced locker with missing videos gets a
 * paged video fetch. A locker synced before gets a changes fetch from its last sync time. An
 * up-to-date locker, or one whose remote read failed, gets no tasks.
 */
package com.evvalor.androideye.cloud.locker.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvalor.androideye.cloud.team.Locker;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The sync planner's rules: what one run does for a locker, from its local and remote ids. */
@RunWith(RobolectricTestRunner.class)
public class SyncStateTest {

    /**
     * Builds a locker with a fixed id and name. These tests use lastSync -1 for a locker never
     * synced and any other value for the time of its last sync.
     */
    private static Locker locker(long lastSync) {
        Locker locker = new Locker();
        locker.lockerId = "team-1";
        locker.name = "Team";
        locker.lastSync = lastSync;
        return locker;
    }

    /**
     * Copies both id arrays into hash sets, so order and duplicates don't matter, and attaches the
     * error only when one is given. The planned tasks are copied into a list so tests can count
     * and index them. The constructor's first and last arguments and planTasks' argument are null,
     * and these tests get their plans without them.
     */
    private static List<SyncTask> plan(Locker locker, String[] local, String[] remote, Throwable error) {
        SyncState state = new SyncState(null, locker, Sets.newHashSet(local), Sets.newHashSet(remote), null);
        if (error != null) {
            state.withError(error);
        }
        return Lists.newArrayList(state.planTasks(null));
    }

    @Test
    public void aFirstSyncFetchesTheFirstPageOfWhatIsMissing() {
        List<SyncTask> tasks = plan(locker(-1), new String[]{"a"}, new String[]{"a", "b"}, null);

        assertEquals(1, tasks.size());
        FetchVideosTask fetch = (FetchVideosTask) tasks.get(0);
        // Local {a} against remote {a, b} leaves b missing, so the single task is a video fetch
        // for a first page of 200.
        assertEquals(200, fetch.args.getInt("take"));
    }

    @Test
    public void aFirstSyncWithEveryVideoHerePlansNothing() {
        // The same two ids in another order make equal sets, so nothing is missing and the plan is
        // empty.
        assertTrue(plan(locker(-1), new String[]{"a", "b"}, new String[]{"b", "a"}, null).isEmpty());
    }

    @Test
    public void aLaterSyncAsksForTheChangesSinceTheLastOne() {
        // With lastSync 1234 the same sets plan a changes fetch instead, and its sinceMs is
        // exactly the locker's lastSync.
        List<SyncTask> tasks = plan(locker(1234L), new String[]{"a"}, new String[]{"a", "b"}, null);

        assertEquals(1, tasks.size());
        FetchChangesTask changes = (FetchChangesTask) tasks.get(0);
        assertEquals(1234L, changes.args.getLong("sinceMs"));
    }

    @Test
    public void anUnreadableServerListRemovesNothing() {
        // With the remote ids unknown, every local video would look deleted on the server.
        assertTrue(plan(locker(-1), new String[]{"a", "b"}, new String[0], new java.io.IOException("offline")).isEmpty());
    }
}
