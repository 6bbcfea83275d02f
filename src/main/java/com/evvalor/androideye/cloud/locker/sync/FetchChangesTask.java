/*
 * Pulls one locker's changes since its last sync and applies them to the local recording store.
 * run fetches the change set and then, holding the shared localIds lock, walks each entry:
 * applyEntry updates a non-null item in place or leaves it to be inserted, while a null item marks
 * a remote removal that deletes the matching local recording. Items still to insert are added in
 * one batch and their ids joined to localIds. Only then does the locker's sync time move to the
 * change set's timestamp; any exception is logged and counted as an I/O error.
 */
package com.evvalor.androideye.cloud.locker.sync;

import android.content.ContentValues;
import android.os.Bundle;

import com.google.common.base.Function;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.cloud.locker.backup.BackupAdapter;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.cloud.team.TeamApi;
import com.evvalor.androideye.cloud.user.ChangeSet;
import com.evvalor.androideye.content.RemoteRecordingsTable.SchemaVersions;
import com.evvalor.androideye.data.CloudRecording;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.utilities.ContentValuesUtils;
import com.evvalor.utilities.DebugLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Fetch all the changes since the last time the locker was refreshed.
 */
public class FetchChangesTask extends SyncTask {

  protected final SyncState state;
  /**
   * Ids that applyEntry treats as already handled: it neither inserts nor rewrites them. Null
   * means no id is known.
   */
  protected final List<String> knownIds;
  protected final Bundle args;

  public FetchChangesTask(SyncState s, List<String> ids, Bundle args) {
    this.state = s;
    this.knownIds = ids;
    this.args = args;
  }

  protected ChangeSet fetchChanges()
      throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException {
    return TeamApi.fetchTeamChanges(state.authenticator, args, state.locker.lockerId);
  }

  /**
   * Apply a change entry to the list of items.
   *
   * @param entry An entry mapping an id to a VideoItem..
   * @return True if this item should <em>not</em> be inserted.
   */
  private boolean applyEntry(Map.Entry<String, VideoItem> entry) {
    boolean insertionNotNeeded;
    VideoItem item = entry.getValue();
    // A known id skips the store lookup and returns true, so run counts it as an update even
    // though nothing was written.
    if (knownIds == null || !knownIds.contains(item.Id)) {
      LockerRecording recording = RecordingStore
          .findLockerRecording(item.getLockerId(), item.Id);
      // Items without a local recording have to be inserted
      if (recording != null) {
        // A cloud-backed recording takes every cloud value. A local recording keeps its own Path,
        // Thumbnail, ImportStatus and TimeStamp, so the device copy's file and metadata survive.
        if (recording.getRecording() instanceof CloudRecording) {
          DebugLogger.logDebugIfEnabled(BackupAdapter.class, "Updating cloud video %s/%s " +
              "(%d/%d)", recording.getRecording().getName(), recording.getRemoteRecording().getCloudId(), recording.getRecordingId(),
              recording.getRemoteRecording().getId());
          RecordingStore.updateRecording(recording.getRecordingId(), RecordingStore.buildCloudValues(item));
        }
        else {
          DebugLogger.logDebugIfEnabled(BackupAdapter.class, "Updating local video %s/%s (%d)",
              recording.getRecording().getName(), recording.getRemoteRecording().getCloudId(), recording.getRecordingId());
          ContentValues values = ContentValuesUtils.excluding(RecordingStore.buildCloudValues(item), "Path",
              "Thumbnail", "ImportStatus", "TimeStamp");
          RecordingStore.updateRecording(recording.getRecordingId(), values);
        }
        // After the recording row, the locker-recording link and the remote record are refreshed
        // from the same item.
        RecordingStore.updateLockerRecording(item, recording, false);
        recording.getRemoteRecording().withVideoItem(item).save(true);
        insertionNotNeeded = true;
      }
      else {
        insertionNotNeeded = false;
      }
    }
    else {
      insertionNotNeeded = true;
    }
    return insertionNotNeeded;
  }

  @Override public void run() {
    ArrayList<VideoItem> toInsert = new ArrayList<VideoItem>();
    try {
      // Determine what items have been updated/removed remotely
      ChangeSet changes = fetchChanges();
      // The lock is held across the whole loop and the batch insert, so other tasks sharing this
      // SyncState see the deletions and the new ids together.
      synchronized (state.localIds) {
        for (Map.Entry<String, VideoItem> entry : changes.changes.entrySet()) {
          if (entry.getValue() != null) {
            boolean insertionNotNeeded = applyEntry(entry);
            if (!insertionNotNeeded) {
              toInsert.add(entry.getValue());
              state.listener.recordInsert();
            }
            else {
              state.listener.recordUpdate();
            }
          }
          else {
            // A null value means the id was removed on the server. The local copy is deleted only
            // if it exists and has the SchemaVersions.versions state; otherwise nothing changes
            // and no stat is recorded.
            LockerRecording recording =
                RecordingStore.findLockerRecording(state.locker.lockerId, entry.getKey
                    ());
            if (recording != null && recording.hasState
                (SchemaVersions.versions)) {
              RecordingStore.deleteLockerRecording(recording);
              state.localIds.remove(entry.getKey());
              state.listener.recordDelete();
            }
          }
        }

        if (!toInsert.isEmpty()) {
          RecordingStore.addCloudRecordings(toInsert, state.locker.lockerId);
          // Lists.transform is a view mapping each item through idOf; addAll copies those ids into
          // the set.
          state.localIds.addAll(com.google.common.collect.Lists
              .transform(toInsert, new Function<VideoItem, String>() {
                @Override
                public String apply(VideoItem input) {
                  return idOf(input);
                }
              }));
        }
      }

      // The sync time advances only when the server sent a timestamp and every step above
      // succeeded. After an exception it is not reached, so the next run asks again from the same
      // sinceMs.
      if (changes.timestamp != null) {
        DebugLogger.logDebugIfEnabled(BackupAdapter.class, "Finished resolving changes. Last " +
            "sync set to %s", SimpleDateFormat.getDateTimeInstance().format(new Date
            (changes.timestamp)));
        state.locker.updateSyncTime(changes.timestamp);
      }
    }
    catch (Exception e) {
      DebugLogger.logErrorWithThrowable(BackupAdapter.class, e, "Failed fetching locker changes");
      state.listener.recordIoError();
    }
  }

  private static String idOf(VideoItem input) {
    return input.Id;
  }

  @Override public Iterable<? extends SyncTask> getSubtasks() {
    // A change fetch is a single request, so no follow-up task is planned.
    return Collections.emptyList();
  }

  @Override public String toString() {
    return getClass().getSimpleName() + " Locker: " + state.locker.lockerId + " Args: " + args;
  }
}
