package com.evvalor.android.gopro.legacy;

import java.net.DatagramPacket;

class GoProCameraControllerFragment$1 implements rx.b.b<DatagramPacket> {
  final GoProCameraControllerFragment fragment;

  GoProCameraControllerFragment$1(GoProCameraControllerFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Every packet is queued. The first one also tells listeners that the stream has started.
   */
  @Override
  public void a(DatagramPacket packet)
  {
    fragment.packetQueue.add(packet);
    if (!fragment.listening)
    {
      fragment.listening = true;
      fragment.notifyFrameListeners();
    }
  }
}
