/*
 * Runs LockerRepository's team locker calls against the LocalCloud test server while signed in,
 * then reads the results back in one of three ways: RecordingStore after a refresh, the lockers
 * screen's adapter, or a fresh server read. Every server change is followed by refreshLockers
 * before the store is checked. The tests depend on the server's demo data, which holds a "Demo
 * Team" locker with id team-demo and three members including ts-kim and ts-lee, plus "My Locker".
 */
package com.evvalor.androideye.cloud.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.cloud.LocalCloud;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.androideye.gallery.LockerListFragment;
import com.evvalor.androideye.gallery.LockerOrdering;
import com.evvalor.apps.coachseye.free.R;
import com.google.common.collect.FluentIterable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A team locker created, renamed and deleted on the server and on the device; a member removed. */
@RunWith(RobolectricTestRunner.class)
public class LockerRepositoryTest {
    @Rule
    public LocalCloud cloud = new LocalCloud();
    private Context context;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        cloud.signIn();
    }

    /**
     * Fetches the lockers from the server and passes them to the account session with true. Each
     * change below is followed by this before RecordingStore is read.
     */
    private void refreshLockers() throws Exception {
        AccountSession.getInstance().updateLockers(LockerRepository.getLockers(context), true);
    }

    @Test
    public void aLockerIsCreatedRenamedAndDeleted() throws Exception {
        Locker locker = new Locker();
        locker.name = "Tennis";
        locker.organizationId = "org-demo";
        // The returned locker carries the server-assigned lockerId that every later call uses.
        Locker created = LockerRepository.createOrMergeLocker(context, locker);
        refreshLockers();
        assertEquals("Tennis", RecordingStore.getLocker(created.lockerId).name);

        created.name = "Tennis Varsity";
        LockerRepository.updateLocker(context, created);
        refreshLockers();
        assertEquals("Tennis Varsity", RecordingStore.getLocker(created.lockerId).name);

        LockerRepository.deleteLocker(context, created);
        refreshLockers();
        // After the delete and a refresh, the store has no locker under that id.
        assertNull(RecordingStore.getLocker(created.lockerId));
    }

    @Test
    public void theLockersScreenCountsMembersAndShowsANewLockerAtOnce() throws Exception {
        refreshLockers();
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(context, LockerListFragment.class, true)).setup().get();
        // The recycler's adapter is a LockerOrdering, which hands back rows as lockers by
        // position.
        LockerOrdering lockers = (LockerOrdering) ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter();
        // The lockers in name order (after a row that asks to register an unregistered device).
        LocalCloud.waitFor(() -> lockers.getItemCount() >= 2 && "My Locker".equals(lockers.getLocker(lockers.getItemCount() - 1).name));
        // Name order puts Demo Team just before My Locker ("D" before "M"), so it is second from
        // last.
        Locker team = lockers.getLocker(lockers.getItemCount() - 2);
        assertEquals("Demo Team", team.name);
        assertEquals(3, team.getMembers().size());

        Locker locker = new Locker();
        locker.name = "Tennis Squad";
        locker.organizationId = "org-demo";
        LockerRepository.createOrMergeLocker(context, locker);
        refreshLockers();
        // "Tennis Squad" sorts after "My Locker" ("T" after "M"), so once the refresh reaches the
        // open screen the new locker becomes the last row without reopening it.
        LocalCloud.waitFor(() -> "Tennis Squad".equals(lockers.getLocker(lockers.getItemCount() - 1).name));
    }

    @Test
    public void creatingALockerWhoseNameIsTakenGivesTheExistingOne() throws Exception {
        Locker locker = new Locker();
        locker.name = "Demo Team";
        locker.organizationId = "org-demo";
        // The name Demo Team is already used in org-demo, so the call returns the existing
        // locker's id, team-demo, and does not create a second locker.
        assertEquals("team-demo", LockerRepository.createOrMergeLocker(context, locker).lockerId);
    }

    @Test
    public void aMemberIsRemovedFromTheTeam() throws Exception {
        assertTrue(hasMember("ts-kim"));

        LockerRepository.removeTeamMember(context, "team-demo", "ts-kim");

        // Only the named member goes; ts-lee stays on the team.
        assertFalse(hasMember("ts-kim"));
        assertTrue(hasMember("ts-lee"));
    }

    /**
     * Reads the locker from the server on each call, so it shows a removal at once, then looks for
     * the id among its members.
     */
    private boolean hasMember(String id) throws Exception {
        return FluentIterable.from(LockerRepository.getLocker(context, "team-demo").getMembers())
                .anyMatch(member -> id.equals(member.techSmithId));
    }
}
