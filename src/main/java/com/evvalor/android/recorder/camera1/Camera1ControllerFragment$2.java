package com.evvalor.android.recorder.camera1;

import android.view.MotionEvent;
import android.view.View;

class Camera1ControllerFragment$2
  implements View.OnTouchListener
{
  final Camera1ControllerFragment fragment;

  Camera1ControllerFragment$2(Camera1ControllerFragment paramCamera1ControllerFragment)
  {
    this.fragment = paramCamera1ControllerFragment;
  }
  
  /**
   * Every event goes to both detectors, so scaling and other gestures can overlap. Always returns
   * true so the view keeps receiving the rest of each gesture.
   */
  public boolean onTouch(View v, MotionEvent event)
  {
    if (this.fragment.gestureDetector != null) {
      this.fragment.gestureDetector.onTouchEvent(event);
    }
    if (this.fragment.scaleDetector != null) {
      this.fragment.scaleDetector.onTouchEvent(event);
    }
    return true;
  }
}
