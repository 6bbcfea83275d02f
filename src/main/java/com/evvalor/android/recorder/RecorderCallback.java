/*
 * Receives the outcome of asynchronous recording start and stop requests.
 */
package com.evvalor.android.recorder;

public interface RecorderCallback {
  void onStarted();
  void onStartFailed(Throwable t);
  void onStopped();
  void onStopFailed(Throwable t);
}
