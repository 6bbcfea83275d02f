/*
 * Downloads one page of a locker's videos and merges it into local storage, chaining further pages
 * through getSubtasks. run inserts each item whose id is new to the shared localIds set and
 * updates the stored row for ids already present. If the page had items and some remote ids are
 * still missing locally, handleResult writes the last item's id into args under "from".
 * getSubtasks then returns a nextPage task sharing that same bundle. Otherwise the sync time is
 * recorded and args cleared, which ends the chain; a failure also clears args.
 */
package com.evvalor.androideye.cloud.locker.sync;

import android.content.ContentValues;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.cloud.locker.backup.BackupAdapter;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.cloud.presentation.VideoListResult;
import com.evvalor.androideye.cloud.team.TeamApi;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.utilities.ArrayUtils2;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.ContentValuesUtils;
import com.evvalor.utilities.DebugLogger;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * A task that generates and synchronizes all of the videos from {@link TeamApi#fetchTeamVideos(com.evvalor.cloudsdk.authenticator.Authenticator,
 * String, android.os.Bundle)} to the local {@link com.evvalor.androideye.content.LocalVideosProvider}.
 */
public class FetchVideosTask extends SyncTask {

  protected final SyncState state;
  protected final Bundle args;

  public FetchVideosTask(SyncState state, Bundle args) {
    this.state = state;
    this.args = args;
  }

  protected void updateLastSync(VideoListResult videoList) {
    // The stored time is sinceMs from args when present, otherwise the result's timestamp,
    // otherwise -1 when that is null.
    long timeStamp =
        BundleUtils.getLong(args, "sinceMs", Optional.fromNullable(videoList.timestamp).or(-1L));
    String lockerName = state.locker.name;
    DebugLogger.logDebugIfEnabled(FetchVideosTask.class, "Locker \"" + lockerName + "\" caching " +
        "complete. Last sync set to %s", SimpleDateFormat.getDateTimeInstance().format(new Date
        (timeStamp)));
    state.locker.updateSyncTime(timeStamp);
  }

  protected VideoListResult fetchVideos()
      throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException {
    return TeamApi.fetchTeamVideos(state.authenticator, state.locker.lockerId, args);
  }

  protected void handleResult(VideoListResult videoList, boolean complete) {
    if (!complete) {
      // This mutates the bundle in place; because nextPage hands on the same Bundle, this id
      // becomes the next request's cursor. The items list is non-empty here, since run checks that
      // first.
      args.putString("from", ArrayUtils2.last(videoList.items).Id);

      DebugLogger.logDebugIfEnabled(FetchVideosTask.class, "%s", args);
    }
    else {
      updateLastSync(videoList);
    }
  }

  protected FetchVideosTask nextPage() {
    return new FetchVideosTask(state, args);
  }

  @Override public void run() {
    try {
      VideoListResult videoList = fetchVideos();
      int inserted = 0, updated = 0;
      for (VideoItem item : videoList.items) {
        // Attempt to add the item to the set
        synchronized (state.localIds) {
          // Set.add returns false for an id already present, and that choice routes the item to an
          // update instead of an insert. Doing it under the lock keeps the check and the insert
          // atomic.
          boolean newlyInserted = state.localIds.add(item.Id);
          if (newlyInserted) {
            RecordingStore.addCloudRecording(item, state.locker.lockerId, false);
            state.listener.recordInsert();
            inserted++;
          }
          else {
            LockerRecording local = RecordingStore.findLockerRecording(state.locker.lockerId, item.Id);
            // An id already in the set with no stored row is skipped and not counted.
            if (local != null) {
              ContentValues values = ContentValuesUtils.excluding(RecordingStore.buildCloudValues(item), "Path", "Thumbnail", "ImportStatus", "TimeStamp");
              RecordingStore.updateRecordingWith(local.getRecordingId(), values, false);
              RecordingStore.updateLockerRecording(item, local, false);
              state.listener.recordUpdate();
              updated++;
            }
          }
        }
      }

      DebugLogger
          .logDebugIfEnabled(this, "Processed %d items for locker: %s [inserts: %d updates: %d]",
              videoList.items.size(), state.locker.lockerId, inserted, updated);

      // A view of remote ids not yet local. For example, remote {a,b,c} and local {a,b} after this
      // page leaves {c}, so another page is fetched.
      Sets.SetView<String> diff = Sets.difference(state.remoteIds, state.localIds);
      if (!ArrayUtils2.isEmpty(videoList.items) && !diff.isEmpty()) {
        DebugLogger
            .logDebugIfEnabled(this, "Resolved locker items %s..%s", ArrayUtils2.first(videoList
                .items).Id, ArrayUtils2.last(videoList.items).Id);
        handleResult(videoList, false);
      }
      else {
        handleResult(videoList, true);
        // Runs after handleResult because updateLastSync still reads sinceMs from args; clearing
        // first would lose it.
        args.clear();
      }
    }
    catch (Exception e) {
      DebugLogger
          .logErrorWithThrowable(BackupAdapter.class, e, "Failed fetching videos for %s", state.locker);
      // Clearing on failure makes getSubtasks return nothing, so paging stops.
      args.clear();
      state.listener.recordIoError();
    }
  }

  @Override public Iterable<? extends SyncTask> getSubtasks() {
    // A non-empty args means another page is pending.
    return !args.isEmpty() ? Collections.singleton(nextPage()) : Collections
        .<SyncTask>emptyList();
  }

  @Override public String toString() {
    return getClass().getSimpleName() + " Locker: " + state.locker.lockerId + " Args: " + args;
  }
}
