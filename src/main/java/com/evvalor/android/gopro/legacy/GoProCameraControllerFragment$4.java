package com.evvalor.android.gopro.legacy;

import com.evvalor.utilities.Logger;

class GoProCameraControllerFragment$4 implements rx.b.b<Throwable> {
  final GoProCameraControllerFragment fragment;

  GoProCameraControllerFragment$4(GoProCameraControllerFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * A parse error stops the whole pipeline and reports the failure to listeners.
   */
  @Override
  public void a(Throwable error)
  {
    Logger.error(this, error, "Got error while parsing packets from queue", new Object[0]);
    fragment.handleFailure("Failed parsing packets", error);
  }
}
