/*
 * Counts backup outcomes into the shared SyncResult statistics, with one counter per method, each
 * incremented by one.
 */
package com.evvalor.androideye.cloud.locker.backup;

import android.content.SyncResult;

public class SyncStatsRecorder {
  private final SyncResult syncResult;

  SyncStatsRecorder(SyncResult syncResult) {
    this.syncResult = syncResult;
  }

  /**
   * Every method is synchronized on this recorder, so workers on different threads do not lose
   * increments.
   */
  public synchronized void recordIoError() {
    syncResult.stats.numIoExceptions += 1;
  }

  public synchronized void recordUpdate() {
    syncResult.stats.numUpdates += 1;
  }

  public synchronized void recordInsert() {
    syncResult.stats.numInserts += 1;
  }

  public synchronized void recordDelete() {
    syncResult.stats.numDeletes += 1;
  }

  public synchronized void recordConflict() {
    syncResult.stats.numConflictDetectedExceptions += 1;
  }

  public synchronized void recordSkipped() {
    syncResult.stats.numSkippedEntries += 1;
  }
}
