/*
 * Receives float progress for one backup stage, such as composite, export or upload, and logs it
 * as a percentage. Completion sets progress to 1, and errors are only logged.
 */
package com.evvalor.androideye.cloud.locker.backup;

import com.evvalor.utilities.DebugLogger;

import rx.Subscriber;

public class UploadProgressSubscriber extends Subscriber<Float> {

  private final long recordingId;
  private final String label;
  private final float weight;
  private Float progress = null;

  UploadProgressSubscriber(long recordingId, String label, float weight) {
    this.recordingId = recordingId;
    this.label = label;
    this.weight = weight;
  }

  public void setProgress(float progress) {
    // A progress of 0.25 is logged as 25% complete.
    DebugLogger.logDebug(this, "%d %s %.0f%% complete", recordingId, label, 100f*progress);
    this.progress = progress;
  }

  @Override public void onCompleted() {
    setProgress(1f);
  }

  @Override public void onError(Throwable e) {
    DebugLogger.logErrorWithThrowable(this, e, "Error during " + label);
  }

  @Override public void onNext(Float aFloat) {
    setProgress(aFloat);
  }
}
