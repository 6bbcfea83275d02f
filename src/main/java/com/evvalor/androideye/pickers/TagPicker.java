package com.evvalor.androideye.pickers;

import com.evvalor.androideye.data.Recording;

import java.util.Collection;
import java.util.TreeSet;

/**
 * Picking tags to filter a list of videos by.
 */
public class TagPicker {

  /**
   * Told of each tag the user adds to or removes from the filter, and when the picker closes.
   */
  public interface TagPickerListener {
    void onTagAdded(String tag);

    void onTagRemoved(String tag);

    void onTagPickerDismissed();
  }

  /**
   * The tags that the recordings carry, plus the ones already picked, sorted ignoring case.
   */
  public static TreeSet<String> availableTags(Iterable<Recording> recordings, Collection<String> selected) {
    TreeSet<String> tags = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    for (Recording recording : recordings) {
      for (String tag : recording.getTags()) {
        tags.add(tag);
      }
    }
    tags.addAll(selected);
    return tags;
  }
}
