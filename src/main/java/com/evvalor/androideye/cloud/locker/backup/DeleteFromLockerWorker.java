/*
 * Removes one recording from a locker. When the recording has a cloud id, the remote team video is
 * deleted first; then the local locker row is deleted and an update is counted. Any remote failure
 * other than 404 counts as an I/O error and keeps the row.
 */
package com.evvalor.androideye.cloud.locker.backup;

import com.evvalor.androideye.cloud.locker.sync.SyncStep;
import com.evvalor.androideye.cloud.team.TeamApi;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.utilities.DebugLogger;

import java.util.Collections;

public class DeleteFromLockerWorker implements SyncStep {

  private final Authenticator authenticator;
  private final LockerRecording recording;
  private final SyncStatsRecorder statsRecorder;

  public DeleteFromLockerWorker(Authenticator authenticator, LockerRecording recording, SyncStatsRecorder statsRecorder) {
    this.authenticator = authenticator;
    this.recording = recording;
    this.statsRecorder = statsRecorder;
  }

  @Override
  public long getPriority() {
    return recording.getRecording().getPriority();
  }

  @Override
  public Iterable<? extends SyncStep> getSubtasks() {
    return Collections.emptyList();
  }

  @Override
  public void run() {
    // Starts true so a row with no remote recording or no cloud id is deleted locally without a
    // network call.
    boolean deleted = true;
    try {
      if (recording.getRemoteRecording() != null && recording.getRemoteRecording().getCloudId() != null) {
        TeamApi.removeTeamVideos(authenticator,
            recording.getLockerId(),
            Collections.singletonList(recording.getRemoteRecording().getCloudId()));
      }
    } catch (Exception e) {
      // a remote that is already gone counts as deleted
      deleted = UnexpectedStatusException.StatusCheck.hasStatus(e, 404);
      if (!deleted) {
        statsRecorder.recordIoError();
      }
    } finally {
      // Runs after both the success path and the 404 path, so the local row is removed only once
      // the remote copy is known to be gone.
      if (deleted) {
        DebugLogger.logDebug(BackupAdapter.class, "%s deleted successfully", recording);
        RecordingStore.deleteLockerRecording(recording);
        statsRecorder.recordUpdate();
      }
    }
  }
}
