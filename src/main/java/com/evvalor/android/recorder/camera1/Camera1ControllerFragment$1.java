package com.evvalor.android.recorder.camera1;

import android.view.View;

import com.evvalor.utilities.ViewVisibility;

class Camera1ControllerFragment$1
  implements Runnable
{
  final Camera1ControllerFragment fragment;

  Camera1ControllerFragment$1(Camera1ControllerFragment paramCamera1ControllerFragment)
  {
    this.fragment = paramCamera1ControllerFragment;
  }
  
  /**
   * Runs 500 ms after the latest zoom change. Each change removes the pending run first.
   */
  public void run()
  {
    ViewVisibility.hide(new View[] { this.fragment.zoomLevelText });
  }
}
