package com.evvalor.androideye.cloud.locker.sync;

import com.evvalor.androideye.cloud.locker.backup.BackupAdapter;
import com.evvalor.androideye.cloud.locker.backup.SyncStatsRecorder;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.utilities.DebugLogger;

import java.util.Collections;

/**
 * A {@link SyncStep} to delete a locker recording.
 */
public class RemoveRecordingTask extends SyncTask {

  /**
   * SyncState creates these for recordings whose cloud id exists locally but not on the server.
   */
  private final LockerRecording recording;
  private final SyncStatsRecorder listener;

  /**
   * Create an instance to remove a recording.
   *
   * @param input The recording to remove.
   * @param listener Records the deletion.
   */
  public RemoveRecordingTask(LockerRecording input, SyncStatsRecorder listener) {
    recording = input;
    this.listener = listener;
  }

  /**
   * Deletes the recording and counts one delete. No follow-up steps are produced.
   */
  @Override public void run() {
    DebugLogger.logDebugIfEnabled(BackupAdapter.class, "Clearing removed backup");
    RecordingStore.deleteLockerRecording(recording);
    listener.recordDelete();
  }

  @Override public Iterable<? extends SyncTask> getSubtasks() {
    return Collections.emptyList();
  }
}
