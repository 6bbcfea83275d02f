/*
 * Builds the ordered list of recording settings: a 30 fps entry each for 480p, 720p and 1080p,
 * each followed on API 21 and later by whatever createVariants returns for that resolution.
 */
package com.evvalor.android.recorder;

import android.os.Build;

import java.util.LinkedList;

final class CameraSettings$1 extends LinkedList<RecordingSettings>
{
  CameraSettings$1()
  {
    add(new RecordingSettings(4, "480p", 720, 480, 30));
    if (Build.VERSION.SDK_INT >= 21) {
      addAll(RecordingSettings.createVariants(2002, "480p", 720, 480));
    }
    add(new RecordingSettings(5, "720p", 1280, 720, 30));
    if (Build.VERSION.SDK_INT >= 21) {
      addAll(RecordingSettings.createVariants(2003, "720p", 1280, 720));
    }
    add(new RecordingSettings(6, "1080p", 1920, 1080, 30));
    if (Build.VERSION.SDK_INT >= 21) {
      addAll(RecordingSettings.createVariants(2004, "1080p", 1920, 1080));
    }
  }
}
