/*
 * Shared media constants: -1 sentinels meaning whole length, same as source or invalid;
 * frame-extraction time modes; encoder bitrates; MIME types; and frame periods.
 */
package com.torterex.media;

public class C {
  public static final long ENTIRE_LENGTH_MS = -1;

  public static final int EXTRACTION_TIME_MODE_START_INCLUSIVE = 0;
  public static final int EXTRACTION_TIME_MODE_AFTER_EXCLUSIVE = 1;
  public static final int EXTRACTION_TIME_MODE_BEFORE_EXCLUSIVE = 2;

  public static final int ENCODER_BITRATE_INVALID = -1;
  /**
   * Bitrates are in bits per second, so 3,000,000 is 3 Mbps.
   */
  public static final int ENCODER_BITRATE_3_MBPS = 3000000;
  public static final int ENCODER_BITRATE_5_MBPS = 5000000;
  public static final int ENCODER_BITRATE_7_5_MBPS = 7500000;
  public static final int ENCODER_BITRATE_8_MBPS = 8000000;
  public static final int ENCODER_BITRATE_10_MBPS = 10000000;
  public static final int ENCODER_BITRATE_12_MBPS = 12000000;
  public static final int ENCODER_BITRATE_16_MBPS = 16000000;

  public static final String MIME_TYPE_MP4 = "video/mp4";
  public static final String MIME_TYPE_AVC = "video/avc";

  // Frame period constants in microseconds.
  public static long FRAME_PERIOD_15_FPS_US = 66733L;
  /**
   * Each period is a little longer than the nominal rate gives: 1,000,000 / 30 is 33,333, but this
   * is 33,366. These fields and the same-as-source values below are not final, so they can be
   * reassigned.
   */
  public static long FRAME_PERIOD_30_FPS_US = 33366L;
  public static long FRAME_PERIOD_60_FPS_US = 16683L;

  public static int CLIP_LENGTH_SAME_AS_SOURCE = -1;

  public static int OUTPUT_WIDTH_SAME_AS_SOURCE = -1;
  public static int OUTPUT_HEIGHT_SAME_AS_SOURCE = -1;

  public static final long INVALID_PTS = -1L;
}
