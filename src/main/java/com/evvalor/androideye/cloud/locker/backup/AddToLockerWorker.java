/*
 * Adds an uploaded recording to each locker row queued for it, then records the result locally.
 * run reads the matching locker rows and calls shareToTeam for each one. shareToTeam adds the
 * video through the team API, sets its cloud description and writes the returned URL into the
 * row's share alerts. run then marks the row status 1. A failure on one row is logged and counted
 * as an I/O error without stopping the others. After the loop, the last successful result, if
 * there is one, is stored as the recording's remote copy, and pending post-upload actions run.
 */
package com.evvalor.androideye.cloud.locker.backup;

import android.net.Uri;

import com.google.common.collect.Iterables;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.OptionalChain;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.locker.sync.SyncStep;
import com.evvalor.androideye.cloud.presentation.LockerPresentationApiV2;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.cloud.team.TeamApi;
import com.evvalor.androideye.cloud.team.TeamVideoItem;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.BackupAlertFactory;
import com.evvalor.androideye.data.CloudRecording;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.PostUploadAction;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.data.ShareAlert;
import com.evvalor.androideye.share.ShareText;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.analytics.Analytics;

import java.util.Arrays;
import java.util.Collections;
import java.io.IOException;

public class AddToLockerWorker implements SyncStep {

  private final Authenticator authenticator;
  private final SyncStatsRecorder statsRecorder;
  private final RecordingContainer recordingContainer;

  public AddToLockerWorker(Authenticator authenticator, SyncStatsRecorder statsRecorder,
                           RecordingContainer recordingContainer) {
    this.authenticator = authenticator;
    this.statsRecorder = statsRecorder;
    this.recordingContainer = recordingContainer;
  }

  @Override
  public void run() {
    // Each successful share overwrites this, so after the loop it holds the last locker item
    // returned. It stays null only when every row failed or no row matched.
    VideoItem remote = null;

    Uri query = LocalVideosProvider.LockerUris.allRecordingsUri();
    // Rows are read from the locker recordings URI, with arguments naming this container's
    // recording id and the backupStatus values 2 and 4. Each row is wrapped as a LockerRecording.
    Iterable<LockerRecording> addToLockerRecordings =
        com.getbase.android.db.d.f.a(query)
         .a("recordingId=" + recordingContainer.getRecordingId(), new Object[0])
         .a("backupStatus", Arrays.asList(2, 4))
         .a(RecordingStore.getResolver())
         .a(LockerRecording::new);

    DebugLogger.logDebug(BackupAdapter.class, "Adding to lockers: %s", Iterables.toString(addToLockerRecordings));
    for (LockerRecording recording : addToLockerRecordings) {
      try {
        remote = shareToTeam(recording);
        // Only rows in state 2 are reported to analytics. A locker counts as shared when it has
        // more than one member, so a one-member locker is reported as a Personal Locker.
        if (recording.hasState(2)) {
          Locker locker = RecordingStore.getLocker(recording.getLockerId());
          boolean shared = locker != null && locker.getMembers().size() > 1;
          String videoType = OptionalChain.of(recording.getRecording())
              .map(Recording::getCategory).orValue("Unknown");

          Analytics.track(Events.Lockers.VIDEO_ADDED,
              "Video Type", videoType,
              "Destination", shared ? "Team Locker" : "Personal Locker");

        }
        // Reached only when shareToTeam did not throw, so a failed row keeps its old status.
        recording.setStatus(1);
        statsRecorder.recordUpdate();
      } catch (Exception e) {
        DebugLogger.logErrorWithThrowable(BackupAdapter.class, e, "Failed adding to locker");
        statsRecorder.recordIoError();
      }
    }

    // Skipped entirely when no share succeeded, so no remote recording, timestamp or post-upload
    // action is written.
    if (remote != null) {
      RecordingStore.createRemoteRecording(recordingContainer.getRecordingId(), remote, true);
      RecordingStore.setTimeStamp(recordingContainer.getRecording(), remote.getUploadDateAsUnixTimestamp());

      // Only team items have locker fields to copy back onto the matching locker row. If no such
      // row is found, nothing is updated.
      if (remote instanceof TeamVideoItem) {
        LockerRecording lr = RecordingStore.findLockerRecording(remote.getLockerId(), remote.Id);
        if (lr != null) {
          lr.update((TeamVideoItem) remote);
        }
      }

      runPostUploadActions(recordingContainer.getRecording());
    }
  }

  /**
   * Performs each pending upload action stored for the recording's id, using the application
   * context.
   */
  public void runPostUploadActions(Recording recording) {
    for (PostUploadAction action : RecordingStore.getPendingUploads(recording.getId())) {
      action.perform(AndroidEyeApplication.getInstance());
    }
  }

  /**
   * The video is added to the locker by its cloud id before the description is set. If the add
   * throws, the description and share alerts are left untouched.
   */
  private VideoItem shareToTeam(LockerRecording recording) throws IOException {
    TeamVideoItem item = TeamApi.addTeamVideo(authenticator, recording.getLockerId(),
        recording.getRemoteRecording().getCloudId());
    LockerPresentationApiV2 api = new LockerPresentationApiV2();
    api.updateDescription(authenticator, recording.getRemoteRecording().getCloudId(),
        ShareText.describe(recordingContainer.getRecording(), ""));

    updateRecordingUrl(recording, item);
    return item;
  }

  /**
   * Sets every share alert built for the row to upload state 2, gives it the locker item's URL and
   * saves it.
   */
  private void updateRecordingUrl(LockerRecording recording, VideoItem remote) {
    for (ShareAlert shareAlert : BackupAlertFactory.buildAlerts(AndroidEyeApplication.getInstance(), recording)) {
      shareAlert.uploadState = 2;
      shareAlert.shareVideoUrl = remote.Url;
      shareAlert.save(AndroidEyeApplication.getInstance());
    }
  }

  @Override
  public long getPriority() {
    return recordingContainer.getRecording().getPriority();
  }

  @Override
  public Iterable<? extends SyncStep> getSubtasks() {
    // Adding to a locker has no follow-on step, so there are no subtasks.
    return Collections.emptyList();
  }
}
