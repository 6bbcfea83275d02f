package com.evvalor.androideye.tag;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A suggested tag from the tags asset: its label and how many videos carry it. Two tags are equal
 * when their labels are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagAsset {
  /**
   * Most used first; equal counts by label.
   */
  public static final Comparator<TagAsset> NUM_VIDEOS_DESC = (a, b) -> {
    int byCount = Integer.compare(b.NumVideos, a.NumVideos);
    return byCount != 0 ? byCount : String.valueOf(a.DisplayLabel).compareTo(String.valueOf(b.DisplayLabel));
  };

  public String DisplayLabel;
  public int NumVideos;

  public TagAsset() {
  }

  public TagAsset(String displayLabel, int numVideos) {
    DisplayLabel = displayLabel;
    NumVideos = numVideos;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TagAsset && String.valueOf(DisplayLabel).equals(String.valueOf(((TagAsset) o).DisplayLabel));
  }

  @Override
  public int hashCode() {
    return String.valueOf(DisplayLabel).hashCode();
  }

  @Override
  public String toString() {
    return DisplayLabel;
  }

  /**
   * The asset file is a JSON array of tags.
   */
  public static class TagAssetList extends ArrayList<TagAsset> {
  }
}
