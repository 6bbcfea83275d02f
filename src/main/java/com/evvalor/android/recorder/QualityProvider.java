/*
 * Supplies the video qualities a recorder can offer for selection.
 */
package com.evvalor.android.recorder;

import java.util.Collection;

public interface QualityProvider {
  Collection<VideoQuality> getQualities();
}
