/*
 * Describes a recording quality as a camcorder profile id with frame size, frame rate and label,
 * and holds the static catalogue PROFILES that is searched by label. The catalogue lists 480p,
 * 720p and 1080p at 30 FPS; on API 21 and above, each is followed by high-speed variants at 60,
 * 120 and 240 FPS. Equality and hashing use only size and frame rate, so entries with different
 * profiles or labels can be equal.
 */
package com.evvalor.android.recorder;

import android.media.CamcorderProfile;
import android.os.Build;

import com.evvalor.utilities.DebugLogger;

import java.util.Collection;
import java.util.LinkedList;

/** Value object containing various video parameters to be used by the video recorder. */
public class VideoQuality {

  public final int profileId;
  public final int width;
  public final int height;
  public final int frameRate;
  /**
   * The activity saves this text as the chosen quality and findByKey matches on it; it is also the
   * display text.
   */
  public final String label;


  public static final int[] FRAME_RATES = {60, 120, 240};


  /**
   * selectQuality in the activity keeps the first entry equal by size and frame rate, so the order
   * here decides which label is saved.
   */
  public static final LinkedList<VideoQuality> PROFILES = new LinkedList<VideoQuality>() {{
    add(new VideoQuality(CamcorderProfile.QUALITY_480P, "480p", 720, 480, 30));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      addAll(createFpsVariants(CamcorderProfile.QUALITY_HIGH_SPEED_480P, "480p", 720, 480));
    }
    add(new VideoQuality(CamcorderProfile.QUALITY_720P, "720p", 1280, 720, 30));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      addAll(createFpsVariants(CamcorderProfile.QUALITY_HIGH_SPEED_720P, "720p", 1280, 720));
    }
    add(new VideoQuality(CamcorderProfile.QUALITY_1080P, "1080p", 1920, 1080, 30));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      addAll(createFpsVariants(CamcorderProfile.QUALITY_HIGH_SPEED_1080P, "1080p", 1920, 1080));
    }
  }};

  public static Collection<VideoQuality> createFpsVariants(int profile, String label, int width, int height) {
    LinkedList<VideoQuality> ret = new LinkedList<>();

    for (int i : FRAME_RATES) {
      // For example, label 720p with rate 120 gives "720p 120 FPS", so each variant label is
      // distinct from the 30 FPS entry.
      ret.add(new VideoQuality(profile, label + " " + i + " FPS", width, height, i));
    }

    return ret;
  }

  public static VideoQuality findByKey(String label) {
    DebugLogger.logDebugIfEnabled(VideoQuality.class, "findByKey: %s", label);
    // Guard against null labels
    if (label != null) {
      for (VideoQuality q : PROFILES) {
        if (label.equals(q.label)) {
          return q;
        }
      }
    }
    // Reached both for null and for a label absent from PROFILES.
    return null;
  }

  public VideoQuality(int profile, String label, int width, int height, int fps) {
    this.profileId = profile;
    this.width = width;
    this.height = height;
    this.frameRate = fps;
    this.label = label;
  }

  public static VideoQuality fromProfile(CamcorderProfile profile) {
    // The profile id is QUALITY_HIGH whatever profile is passed, and the label comes from
    // profile.toString() rather than from the catalogue.
    return new VideoQuality(CamcorderProfile.QUALITY_HIGH, profile.toString(), profile.videoFrameWidth, profile.videoFrameHeight, profile.videoFrameRate);
  }

  @Override
  public String toString() {
    return label;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof VideoQuality &&
        ((VideoQuality) obj).width == width &&
        ((VideoQuality) obj).height == height &&
        ((VideoQuality) obj).frameRate == frameRate;
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal objects hash alike. For example, 1280x720 at
    // 30 FPS gives 31 * (31 * 1280 + 720) + 30 = 1252430.
    return 31 * (31 * width + height) + frameRate;
  }

  /** @return a human-readable string with video quality parameters for debugging. */
  public String describe() {
    return String.format("%dx%d @ %d FPS [%s]", width, height, frameRate, label);
  }
}
