package com.evvalor.android.gopro.legacy;

import java.net.DatagramPacket;
import java.util.ArrayList;

class GoProCameraControllerFragment$3 implements rx.b.b<DatagramPacket> {
  final GoProCameraControllerFragment fragment;

  GoProCameraControllerFragment$3(GoProCameraControllerFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * A packet can complete zero, one or several frames, so the parser is drained fully. Above 200
   * queued packets the 100 oldest are discarded, e.g. 201 leaves 101.
   */
  @Override
  public void a(DatagramPacket packet)
  {
    fragment.streamParser.append(packet.getData());
    while (fragment.streamParser.hasFrame())
    {
      fragment.frameQueue.add(fragment.streamParser.nextFrame());
    }
    // If the queue gets too full drop the oldest 100 packets
    if (fragment.packetQueue.size() > 200) {
      fragment.packetQueue.drainTo(new ArrayList(), 100);
    }
  }
}
