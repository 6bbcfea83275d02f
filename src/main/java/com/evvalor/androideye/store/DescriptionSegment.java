package com.evvalor.androideye.store;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One row of a store item's description: HTML text, with an optional image beside it, a text
 * colour (0 for the theme's colour) and a text size in sp (0 for the default).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DescriptionSegment {
  public String SegmentText;
  public int ImageResource;
  public int TextColor;
  public int TextSize;

  public DescriptionSegment() {
  }

  public DescriptionSegment(String segmentText) {
    this(segmentText, 0);
  }

  public DescriptionSegment(String segmentText, int imageResource) {
    this(segmentText, imageResource, 0);
  }

  public DescriptionSegment(String segmentText, int imageResource, int textColor) {
    this(segmentText, imageResource, textColor, 0);
  }

  public DescriptionSegment(String segmentText, int imageResource, int textColor, int textSize) {
    this.SegmentText = segmentText;
    this.ImageResource = imageResource;
    this.TextColor = textColor;
    this.TextSize = textSize;
  }
}
