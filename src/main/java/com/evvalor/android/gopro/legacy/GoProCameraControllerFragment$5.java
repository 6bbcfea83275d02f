package com.evvalor.android.gopro.legacy;

import java.util.ArrayList;

class GoProCameraControllerFragment$5 implements rx.b.b<byte[]> {
  final GoProCameraControllerFragment fragment;

  GoProCameraControllerFragment$5(GoProCameraControllerFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * The progress bar is hidden after the first decode attempt. Above 60 queued frames the 30
   * oldest are dropped, e.g. 61 leaves 31, to keep latency bounded.
   */
  @Override
  public void a(byte[] frame)
  {
    fragment.decodeFrame(frame);
    if (!fragment.firstFrameShown)
    {
      fragment.firstFrameShown = true;
      fragment.hideProgressBar();
    }
    // If the queue gets too full drop the oldest 30 frames
    if (fragment.frameQueue.size() > 60) {
      fragment.frameQueue.drainTo(new ArrayList(), 30);
    }
  }
}
