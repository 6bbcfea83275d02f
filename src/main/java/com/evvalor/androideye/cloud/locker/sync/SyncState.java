package com.evvalor.androideye.cloud.locker.sync;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.cloud.user.SharedVideosRequest;
import com.evvalor.androideye.cloud.locker.backup.SyncStatsRecorder;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DebugLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Represents a sync state for a single {@link Locker}. Resolves the difference between sets of local and remote ids
 * and generates {@link SyncTask}s to resolve them.
 */
public class SyncState {

  /**
   * Both sets are synchronized wrappers. Iterating them, or checking and then changing them, must
   * hold the set's own lock, as the tasks do with synchronized (localIds).
   */
  public final Set<String> localIds;
  public final Set<String> remoteIds;
  public final Authenticator authenticator;
  public final Locker locker;
  public final SyncStatsRecorder listener;
  private Throwable error;

  /**
   * A new sync state.
   *
   * @param a An authenticator for the cloud api.
   * @param l The locker being synced.
   * @param localIds A set of cloud ids currently in the application's database.
   * @param remoteIds The set of cloud ids for all items on the server.
   * @param listener A listener to receive events and stat records.
   */
  public SyncState(Authenticator authenticator, Locker locker, Set<String> localIds, Set<String> remoteIds,
                   SyncStatsRecorder listener) {
    this.authenticator = authenticator;
    this.locker = locker;
    // synchronizedSet wraps the caller's set rather than copying it, so later access should go
    // through these fields.
    this.localIds = Collections.synchronizedSet(localIds);
    this.remoteIds = Collections.synchronizedSet(remoteIds);
    this.listener = listener;
  }

  /**
   * Build a list of tasks to resolve differences between local and server items.
   *
   * @param knownIds A list of ids that are not inserted when resolving changes; may be null.
   * @return A list of sync tasks to resolve this syncs state.
   */
  public Iterable<? extends SyncTask> planTasks(List<String> knownIds) {
    List<SyncTask> tasks = new ArrayList<SyncTask>();
    // A sync time of -1 means the locker has never synced. The first sync compares the full id
    // sets, and later syncs ask only for changes since the stored time.
    if (locker.getLastSyncTime() == -1) {
      // first time sync
      DebugLogger.logDebugIfEnabled(this, "First sync: %s", locker.name);

      // If the local ids don't include all remote ids, sync them down
      Set<String> localCopy;
      // The set is copied under its lock because iteration needs it. The snapshot also stops
      // running tasks from changing the plan while it is built.
      synchronized (localIds) {
        localCopy = new LinkedHashSet<String>(localIds);
      }

      Set<String> remoteCopy;
      synchronized (remoteIds) {
        remoteCopy = new LinkedHashSet<String>(remoteIds);
      }

      // Only the first page is queued here: 200 items, newest first. FetchVideosTask queues each
      // following page itself.
      if (!localCopy.containsAll(remoteCopy)) {
        tasks.add(new FetchVideosTask(this, BundleUtils
            .bundleOf("take", (Integer) 200, "direction", SharedVideosRequest.Direction.DESCENDING.value)));
      }

      // What is left are ids known locally but absent from the server.
      localCopy.removeAll(remoteCopy);
      // After a failed remote fetch the remote set is empty and every local id would be removed,
      // so removals are skipped.
      if (!hasError()) {
        // One cloud id can map to several locker recordings. Only those with a share state get a
        // RemoveRecordingTask.
        FluentIterable.from(localCopy).transformAndConcat(new Function<String, Iterable<LockerRecording>>() {
          public Iterable<LockerRecording> apply(String input) {
            return recordingsFor(input);
          }
        }).filter(new Predicate<LockerRecording>() {
          public boolean apply(LockerRecording input) {
            return RecordingStore.hasShareState(input);
          }
        }).transform(new Function<LockerRecording, RemoveRecordingTask>() {
          public RemoveRecordingTask apply(LockerRecording recording) {
            return removeTaskFor(recording);
          }
        }).copyInto(tasks);
      }
    }
    else {
      tasks.add(new FetchChangesTask(this, knownIds, BundleUtils
          .bundleOf("sinceMs", locker.getLastSyncTime())));
    }
    return tasks;
  }

  private Iterable recordingsFor(String id) {
    return RecordingStore.getLockerRecordingsByCloudIds(locker.lockerId, Collections.singleton(id));
  }

  private RemoveRecordingTask removeTaskFor(LockerRecording input) {
    return new RemoveRecordingTask(input, listener);
  }

  /**
   * @return true if this state has an error; false otherwise.
   */
  public synchronized boolean hasError() {
    return error != null;
  }

  /**
   * Set the error for this sync state.
   *
   * @param error The current error.
   * @return This sync state. Useful for chaining.
   */
  public synchronized SyncState withError(Throwable error) {
    this.error = error;
    return this;
  }

  @Override public String toString() {
    return String.format(Locale.US, "%s - %d local, %d remote (%s error)", locker, localIds.size(), remoteIds.size(), error);
  }
}
