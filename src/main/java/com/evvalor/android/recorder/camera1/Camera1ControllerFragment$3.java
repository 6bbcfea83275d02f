package com.evvalor.android.recorder.camera1;

import android.hardware.Camera;

import com.evvalor.utilities.Logger;

class Camera1ControllerFragment$3
  implements Camera.AutoFocusCallback
{
  final Camera1ControllerFragment fragment;

  Camera1ControllerFragment$3(Camera1ControllerFragment paramCamera1ControllerFragment)
  {
    this.fragment = paramCamera1ControllerFragment;
  }
  
  /**
   * The focus result is only logged. A failed pass is not retried and changes nothing else.
   */
  public void onAutoFocus(boolean success, Camera camera)
  {
    Logger.debug(Camera1ControllerFragment.class, "onAutoFocus - success: %s", new Object[] { Boolean.toString(success) });
  }
}
