/*
 * Pairs per-frame timestamps in microseconds with the source frame size; the array reference is
 * stored as passed.
 */
package com.torterex.media.frameextractor;

public class VideoMetadata {
  public final long[] frameTimestampsUs;
  public final FrameSize frameSize;

  public VideoMetadata(long[] frameTimestampsUs, FrameSize frameSize) {
    this.frameTimestampsUs = frameTimestampsUs;
    this.frameSize = frameSize;
  }
}
