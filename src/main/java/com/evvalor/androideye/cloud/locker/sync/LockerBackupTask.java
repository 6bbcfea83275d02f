package com.evvalor.androideye.cloud.locker.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.common.base.Function;
import com.google.common.collect.Sets;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.locker.backup.BackupAdapter;
import com.evvalor.androideye.cloud.locker.backup.BackupWorkerFactory;
import com.evvalor.androideye.cloud.locker.backup.SyncStatsRecorder;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.cloud.team.TeamApi;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.sql.SQL;

import java.util.HashSet;
import java.util.Set;

/**
 * A task that handles backups for a single locker by generating {@link SyncTask}s to handle individual recordings.
 */
public class LockerBackupTask extends SyncTask {

  /**
   * run stores the SyncState in workerFactory under lockerId, and getSubtasks reads it back from
   * there, so run must finish before getSubtasks is called.
   */
  private BackupWorkerFactory workerFactory;
  private String lockerId;
  private SyncStatsRecorder listener;

  public LockerBackupTask(BackupWorkerFactory workerFactory, String lockerId, SyncStatsRecorder listener) {
    this.workerFactory = workerFactory;
    this.lockerId = lockerId;
    this.listener = listener;
  }

  /**
   * Create a new sync state for the specified {@link Locker}. If there are any errors while preparing, they'll be
   * recorded and returned with the {@link SyncState}.
   *
   * @param l The locker to sync.
   * @param listener A {@link SyncStatsRecorder} that will record information about any changes.
   * @return The current sync state for the given locker.
   */
  public static SyncState create(Locker l, SyncStatsRecorder listener) {
    // The application context is used, so the content query does not depend on any activity being
    // alive.
    Context c = AndroidEyeApplication.getInstance().getApplicationContext();
    // Gather all of the local cloud ids
    Set<String> cloudIds = new HashSet<String>();
    Uri localItems = LocalVideosProvider.LockerUris.lockerRecordingsUri(l.lockerId);
    com.getbase.android.db.d.f.a(localItems)
        .a(new String[]{"CloudId"})
        .a("CloudId IS NOT NULL", new Object[0])
        .a(c.getContentResolver()).a(new Function<Cursor, String>() {
      public String apply(Cursor input) {
        return readCloudId(input);
      }
    })
        .copyInto(cloudIds);
    // Gather remote ids
    try {
      // If fetching remote ids throws, the state is still built, with an empty remote set and the
      // error attached.
      return new SyncState(AndroidEyeApplication.getAuthenticator(), l, cloudIds, TeamApi.fetchTeamVideoIds(
          AndroidEyeApplication.getAuthenticator(), l.lockerId), listener);
    }
    catch (Exception e) {
      DebugLogger
          .logErrorWithThrowable(BackupAdapter.class, e, "Failed loading id list for %s", l.name);
      // The error matters: with an empty remote set every local id would look deleted, and
      // planTasks skips removals when hasError is true.
      return new SyncState(AndroidEyeApplication.getAuthenticator(), l, cloudIds, Sets.<String>newHashSet(),
          listener).withError(e);
    }
  }

  private static String readCloudId(Cursor c) {
    return SQL.getString(c, "CloudId");
  }

  @Override public void run() {
    workerFactory.put(lockerId, create(RecordingStore.getLocker(lockerId), listener));
  }

  /**
   * A null knownIds means a later FetchChangesTask skips no ids.
   */
  @Override public Iterable<? extends SyncTask> getSubtasks() {
    SyncState state = workerFactory.get(lockerId);
    return state.planTasks(null);
  }
}
