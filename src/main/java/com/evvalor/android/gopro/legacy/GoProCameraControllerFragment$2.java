package com.evvalor.android.gopro.legacy;

import com.evvalor.utilities.Logger;

class GoProCameraControllerFragment$2 implements rx.b.b<Throwable> {
  final GoProCameraControllerFragment fragment;

  GoProCameraControllerFragment$2(GoProCameraControllerFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * A receive error stops the whole pipeline and reports the failure to listeners.
   */
  @Override
  public void a(Throwable error)
  {
    Logger.error(this, error, "Got error receiving packets from GoPro", new Object[0]);
    fragment.handleFailure("Receiving packets failed", error);
  }
}
