/*
 * Exercises locker backup against the local server. It uploads a recording to the personal locker
 * in chunks, syncs a server-side removal down, plans a team locker's first sync, passes a
 * multi-selection to the locker picker, imports a cloud-only video, and adds then removes a
 * recording in a new team locker. Every test starts signed in, with the device registered and the
 * session's lockers loaded from the server. The sync helper calls BackupAdapter.onPerformSync
 * directly with forced extras and fails on any counted I/O exception, so later assertions read the
 * state of a completed sync.
 */
package com.evvalor.androideye.cloud.locker.backup;

import static com.evvalor.androideye.cloud.LocalCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SyncResult;
import android.os.Bundle;
import android.view.Menu;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.cloud.LocalCloud;
import com.evvalor.androideye.cloud.device.DeviceInformation;
import com.evvalor.androideye.cloud.locker.RemoveFromLockerDialog;
import com.evvalor.androideye.cloud.locker.sync.FetchVideosTask;
import com.evvalor.androideye.cloud.locker.sync.LockerBackupTask;
import com.evvalor.androideye.cloud.device.DeviceRegistrationClient;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.cloud.team.LockerRepository;
import com.evvalor.androideye.cloud.team.TeamApi;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.BackupManager;
import com.evvalor.androideye.data.CloudRecording;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingMenuHelper;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.storage.v6.GetFileInfoRequest;
import com.evvalor.utilities.BundleUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

/** Backing a recording up to a locker, and keeping the device's lockers like the server's. */
@RunWith(RobolectricTestRunner.class)
public class BackupAdapterTest {
    /**
     * These are the ids of the personal and team lockers that the tests expect the seeded server
     * to list for the signed-in user.
     */
    private static final String PERSONAL_LOCKER = "ts-demo";
    private static final String TEAM_LOCKER = "team-demo";

    @Rule
    public LocalCloud cloud = new LocalCloud();
    private Context context;
    private Authenticator auth;

    /**
     * Signing in comes first so the authenticator taken from the application carries credentials
     * for the device registration and locker fetch that follow.
     */
    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        cloud.signIn();
        auth = AndroidEyeApplication.getAuthenticator();
        DeviceRegistrationClient.register(auth, new DeviceInformation(context));
        AccountSession.getInstance().updateLockers(LockerRepository.getLockers(context), true);
    }

    /** Runs one sync as the sync framework would (one locker, or all of them for null). */
    private SyncResult sync(String lockerId) throws Exception {
        Bundle extras = BundleUtils.bundleOf("force", true);
        if (lockerId != null) {
            extras.putString("com.evvalor.androideye.extra.LOCKER_ID", lockerId);
        }
        SyncResult result = new SyncResult();
        new BackupAdapter(context, false).onPerformSync(auth.getAccount(), extras,
                context.getString(R.string.recordings_authority), null, result);
        // Any I/O exception counted during the sync fails here, with the full stats as the
        // message.
        assertEquals(result.stats.toString(), 0, result.stats.numIoExceptions);
        return result;
    }

    @Test
    public void aRecordingIsBackedUpInChunksAndShownAsInTheLocker() throws Exception {
        // 5 MB: three chunks of at most 2 MB.
        File video = new File(context.getFilesDir(), "swing.mp4");
        // 5 * 1024 * 1024 = 5,242,880 bytes, which splits into 2,097,152 + 2,097,152 + 1,048,576.
        // The fixed seed makes the content the same on every run.
        byte[] bytes = new byte[5 * 1024 * 1024];
        new Random(1).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(bytes);
        }
        long id = RecordingStore.addFootage(video.getPath(), PERSONAL_LOCKER).getRecordingId();
        // Already exported, so the backup uploads the file as it is.
        RecordingStore.setExportPath(id, video.getPath());
        RecordingStore.setExportStatus(id, LocalVideosDatabaseHelper.ConvertStatus.COMPLETE);

        BackupManager.startBackup(context, BackupManager.BackupRequest.forRecording(
                RecordingStore.getLockerRecording(PERSONAL_LOCKER, id)));
        // Starting the backup moves the locker row to status 2 and leaves the scheduler busy; it
        // becomes idle again only after the sync below, as the last assertion checks.
        waitFor(() -> RecordingStore.getLockerRecording(PERSONAL_LOCKER, id).getStatus() == 2);
        assertTrue(!BackupScheduler.getInstance().isIdle());

        sync(PERSONAL_LOCKER);

        LockerRecording backedUp = RecordingStore.getLockerRecording(PERSONAL_LOCKER, id);
        assertEquals("in the locker", 1, backedUp.getStatus());
        String fileId = backedUp.getRemoteRecording().getCloudId();
        // The file's upload state is read back from the server, and the test checks the chunk
        // count and that the file is in the locker's video list.
        GetFileInfoRequest.FileInfo file = new GetFileInfoRequest().getFileInfo(auth, fileId);
        assertTrue(file.isComplete);
        assertEquals(3, file.uploadedChunks.size());
        assertTrue(TeamApi.fetchTeamVideoIds(auth, PERSONAL_LOCKER).contains(fileId));
        assertTrue(BackupScheduler.getInstance().isIdle());
    }

    @Test
    public void aChangeOnTheServerIsSyncedDown() throws Exception {
        // A full sync first brings every server video of the team locker onto the device, so the
        // removal below changes an existing local row.
        sync(null);
        Set<String> ids = TeamApi.fetchTeamVideoIds(auth, TEAM_LOCKER);
        assertEquals(ids.size(), RecordingStore.getLockerRecordingsByCloudIds(TEAM_LOCKER, ids).size());

        // Another member takes a video out of the team's locker.
        String gone = ids.iterator().next();
        Thread.sleep(5);
        TeamApi.removeTeamVideos(auth, TEAM_LOCKER, Collections.singletonList(gone));
        sync(TEAM_LOCKER);

        assertNull(RecordingStore.findLockerRecording(TEAM_LOCKER, gone));
        assertEquals(ids.size() - 1, RecordingStore.getLockerRecordingsByCloudIds(TEAM_LOCKER, ids).size());
    }

    @Test
    public void aLockerBackupTaskPlansItsLockerFromTheServer() throws Exception {
        BackupWorkerFactory factory = new BackupWorkerFactory();
        LockerBackupTask task = new LockerBackupTask(factory, TEAM_LOCKER, new SyncStatsRecorder(new SyncResult()));
        task.run();

        // The factory's entry for the locker must hold exactly the server's video ids for that
        // locker.
        assertEquals(TeamApi.fetchTeamVideoIds(auth, TEAM_LOCKER), factory.get(TEAM_LOCKER).remoteIds);
        // Nothing of the team's locker is here yet, so the first sync fetches its videos.
        assertTrue(task.getSubtasks().iterator().next() instanceof FetchVideosTask);
    }

    @Test
    public void recordingsSelectedTogetherAreSentToLockersTogether() throws Exception {
        // This blocks on the first account info emitted, instead of polling with waitFor, so the
        // menu below is built with the account loaded.
        AccountSession.getInstance().refreshAccountInfo(context).toBlocking().first();
        List<RecordingContainer> selected = new ArrayList<>();
        for (String name : new String[]{"serve", "volley"}) {
            File video = new File(context.getFilesDir(), name + ".mp4");
            // Empty files are enough here, since only the selection is handed to the picker and
            // nothing is uploaded.
            new FileOutputStream(video).close();
            selected.add(RecordingStore.addLocalFootage(video.getPath()));
        }
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // A PopupMenu is used only to get a Menu instance that populateMenu can fill.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        RecordingMenuHelper.populateMenu(selected, activity, menu);
        menu.performIdentifierAction(R.id.sendToLocker, 0);
        // The action mode ends, and empties the selection, before the locker picker opens.
        selected.clear();
        LocalCloud.idle();

        Fragment picker = activity.getSupportFragmentManager().getFragments().get(0);
        // The picker still lists two recordings after the selection list was cleared, so it must
        // have taken its own copy when the action ran.
        assertEquals(2, RecordingIntents.getRecordingsFromBundle(picker.getArguments()).size());
    }

    @Test
    public void aLockerVideoOnlyInTheCloudIsKeptOnTheDevice() throws Exception {
        sync(TEAM_LOCKER);
        String id = TeamApi.fetchTeamVideoIds(auth, TEAM_LOCKER).iterator().next();
        // Right after the sync, a video that exists only on the server is represented by a
        // CloudRecording.
        assertTrue(RecordingStore.findLockerRecording(TEAM_LOCKER, id).getRecording() instanceof CloudRecording);
        // Importing needs storage space and the system download provider, and this call registers
        // both on the shadowed device.
        LocalCloud.readyForDownloads();

        RecordingStore.findLockerRecording(TEAM_LOCKER, id).getVideoItem().importVideo(Robolectric.setupActivity(FragmentActivity.class));
        // The import request is a started service intent. runImporter hands each pending one to
        // ImporterService.onHandleIntent on this thread.
        LocalCloud.runImporter();

        // The locker's row becomes this device's copy, being downloaded.
        assertEquals(LocalVideosDatabaseHelper.ConvertStatus.IN_PROGRESS,
                RecordingStore.findLockerRecording(TEAM_LOCKER, id).getRecording().getConvertStatus());
    }

    @Test
    public void aRecordingAddedToANewTeamLockerIsBackedUpThereAndRemovedAgain() throws Exception {
        Locker locker = new Locker();
        locker.name = "Tennis";
        // The locker is created on the server first, and the returned copy, with its server id, is
        // saved locally.
        Locker team = LockerRepository.createLocker(context, locker);
        RecordingStore.saveLocker(team);
        File video = new File(context.getFilesDir(), "serve.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[300000]);
        }
        // The recording is added with no locker, so its only locker link comes from the insert
        // below.
        long id = RecordingStore.addFootage(video.getPath(), null).getRecordingId();
        RecordingStore.setExportPath(id, video.getPath());
        RecordingStore.setExportStatus(id, LocalVideosDatabaseHelper.ConvertStatus.COMPLETE);

        // As the locker picker adds it; the app's LockerSyncObserver then asks for its backup.
        com.getbase.android.db.d.f.b(LocalVideosProvider.LockerUris.lockerRecordingsUri(team.lockerId))
                .a("recordingId", id).a(RecordingStore.getResolver());
        // Waiting for status 2 confirms that the insert led to a backup request before the sync
        // runs.
        waitFor(() -> RecordingStore.getLockerRecording(team.lockerId, id).getStatus() == 2);
        sync(team.lockerId);
        LockerRecording shared = RecordingStore.getLockerRecording(team.lockerId, id);
        String fileId = shared.getRemoteRecording().getCloudId();
        assertTrue(TeamApi.fetchTeamVideoIds(auth, team.lockerId).contains(fileId));

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        RemoveFromLockerDialog.newInstance(shared).show(activity.getSupportFragmentManager(), null);
        // Confirming the removal dialog moves the row to status 5. The following sync then removes
        // the video from the server and deletes the local row.
        LocalCloud.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> RecordingStore.getLockerRecording(team.lockerId, id).getStatus() == 5);
        sync(team.lockerId);

        assertFalse(TeamApi.fetchTeamVideoIds(auth, team.lockerId).contains(fileId));
        assertNull(RecordingStore.getLockerRecording(team.lockerId, id));
    }
}
