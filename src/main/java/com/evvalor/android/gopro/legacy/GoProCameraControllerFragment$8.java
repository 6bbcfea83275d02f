package com.evvalor.android.gopro.legacy;

import java.util.Locale;

class GoProCameraControllerFragment$8 implements Runnable {
  final GoProCameraControllerFragment fragment;

  GoProCameraControllerFragment$8(GoProCameraControllerFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Reschedules itself every second while the overlay is visible and ends on the first run after
   * it is hidden. Locale.US keeps the digits the same on every device locale.
   */
  @Override
  public void run()
  {
    if (fragment.overlayVisible)
    {
      String status = String.format(Locale.US, "Packet Queue Length - %d\nFrame Queue Length - %d",
              fragment.packetQueue.size(),
              fragment.frameQueue.size());
      fragment.statusText.setText(status);

      fragment.handler.postDelayed(fragment.statusUpdater, 1000L);
    }
  }
}
