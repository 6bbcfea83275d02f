package com.evvalor.androideye.cloud.team;

import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.data.Critique;
import com.evvalor.androideye.data.Footage;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingStore;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordingMerger {
  
  /**
   * Copies the footages and critiques of a group and points each critique copy at the copied
   * footages. Recordings of any other type are dropped. The result is a view over the map's
   * values.
   */
  public static Collection<Recording> mergeRecordings (Iterable<Recording> group) {
    Map<Long, Recording> copiesById = new HashMap<>();
    List<Footage> footages = FluentIterable.from(group).filter(Footage.class).toList();
    List<Critique> critiques = FluentIterable.from(group).filter(Critique.class).toList();

    // Add all the footages first so we have a complete look up table for footages.
    for(Footage footage : footages) {
      Recording copy = RecordingStore.copyRecording(footage);
      copiesById.put(footage.getId(), copy);
    }

    // Go through all the critiques adding them and fixing the references to the copied footages.
    for(Critique critique : critiques) {
      Recording copy = RecordingStore.copyRecording(critique);
      copiesById.put(copy.getId(), copy);
      FluentIterable<String> sourceIdsString = FluentIterable.from(RecordingStore.getMetaValues(copy.getId(), "source_footage"));
      // A source_footage value that is not numeric makes parseLong throw NumberFormatException.
      FluentIterable<Long> sourceIds = sourceIdsString.transform(Long::parseLong);

      // Sources outside this group are left pointing at their original footage.
      for (long sourceId : sourceIds.filter(copiesById::containsKey).toList()) {
        RecordingStore.updateSourceFootage(copy.getId(), sourceId, copiesById.get(sourceId).getId());
      }
    }

    return copiesById.values();
  }
}
