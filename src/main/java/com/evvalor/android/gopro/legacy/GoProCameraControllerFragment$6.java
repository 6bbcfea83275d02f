package com.evvalor.android.gopro.legacy;

import com.evvalor.utilities.Logger;

class GoProCameraControllerFragment$6 implements rx.b.b<Throwable> {
  final GoProCameraControllerFragment fragment;

  GoProCameraControllerFragment$6(GoProCameraControllerFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * A decode error stops the whole pipeline and reports the failure to listeners.
   */
  @Override
  public void a(Throwable error)
  {
    Logger.error(this, error, "Got error while rendering frames from queue", new Object[0]);
    fragment.handleFailure("Failed rendering frames", error);
  }
}
