package com.evvalor.android.gopro.legacy;

import android.view.View;

class GoProCameraControllerFragment$7 implements Runnable {
  final GoProCameraControllerFragment fragment;

  GoProCameraControllerFragment$7(GoProCameraControllerFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * GONE frees the layout space, unlike the overlay, which uses INVISIBLE.
   */
  @Override
  public void run()
  {
    fragment.progressBar.setVisibility(View.GONE);
  }
}
