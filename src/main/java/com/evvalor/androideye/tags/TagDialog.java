/*
 * Builds a checklist from the union of the recordings' tags and records which entries started
 * checked. On OK, the entries whose state changed become an added set and a removed set, the typed
 * tag joins the added set, and each recording's tag list is rewritten from them. The checked array
 * is shared between the list's click listener and the OK handler. The recordings are resolved
 * again from the arguments each time the dialog is created, and Cancel writes nothing.
 */
package com.evvalor.androideye.tags;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.data.Tags;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ScaleUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Tags one or more recordings. Lists the tags they carry, checked when every one of them carries
 * it; unchecking a tag takes it off all of them, checking it puts it on all of them. A new tag is
 * typed in the field below, with the known labels as suggestions.
 */
public class TagDialog extends DialogFragment {

  /**
   * Only the recordings' ids go into the arguments, and getRecordings resolves them back to
   * Recording objects when the dialog is built.
   */
  public static TagDialog newInstance(Collection<Recording> recordings) {
    TagDialog dialog = new TagDialog();
    dialog.setArguments(RecordingIntents.putRecordingIds(new Bundle(), recordings));
    return dialog;
  }

  private List<Recording> getRecordings() {
    // Entries that come back null are dropped, so the dialog works on the recordings that are
    // still found.
    return RecordingIntents.getRecordingsFromBundle(getArguments()).filter(r -> r != null).toList();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final List<Recording> recordings = getRecordings();
    // Case-insensitive ordering merges "Run" and "run" from two recordings into one entry (the
    // first spelling added is kept) and sorts the list alphabetically, ignoring case.
    TreeSet<String> tagSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    for (Recording recording : recordings) {
      tagSet.addAll(recording.getTags());
    }
    final String[] tags = tagSet.toArray(new String[0]);
    final boolean[] checked = new boolean[tags.length];
    for (int i = 0; i < tags.length; i++) {
      // Also ignores case, matching the set; with no recordings, tags is empty and the list shows
      // nothing.
      checked[i] = carriedByAll(recordings, tags[i]);
    }
    // Copied before the listener can change checked; comparing against it means only toggled
    // entries are applied, so a tag carried by some recordings and left unchecked is not taken off
    // the ones that carry it.
    final boolean[] initial = checked.clone();

    final AutoCompleteTextView entry = new AutoCompleteTextView(requireContext());
    entry.setId(R.id.tag_entry);
    entry.setHint(R.string.tag_dialog_hint);
    entry.setSingleLine(true);
    entry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    // Suggestions appear after one typed character; reserved labels are left out of the
    // suggestions, but typing one is not blocked.
    entry.setThreshold(1);
    entry.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_dropdown_item_1line,
      RecordingStore.getLabels().filter(label -> !Tags.isReserved(label)).toList()));
    // 20 dp of side padding around the entry field, converted to pixels.
    int padding = ScaleUnit.DP.toPixels(requireContext(), 20);

    return new AlertDialog.Builder(requireContext())
      .setTitle(R.string.tag_dialog_title)
      .setMultiChoiceItems(tags, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
      .setView(entry, padding, 0, padding, 0)
      .setPositiveButton(android.R.string.ok, (dialog, which) -> {
        // LinkedHashSet keeps the tags in list order, with the typed tag last.
        Set<String> added = new LinkedHashSet<>();
        Set<String> removed = new LinkedHashSet<>();
        for (int i = 0; i < tags.length; i++) {
          if (checked[i] && !initial[i]) {
            added.add(tags[i]);
          } else if (!checked[i] && initial[i]) {
            removed.add(tags[i]);
          }
        }
        String typed = entry.getText().toString().trim();
        if (!typed.isEmpty()) {
          // Added as typed, only trimmed; if it matches an unchecked entry it is in both sets, and
          // since applyTags removes before it adds, the tag ends up on every recording.
          added.add(typed);
        }
        applyTags(recordings, added, removed);
      })
      .setNegativeButton(android.R.string.cancel, null)
      .create();
  }

  private static boolean carriedByAll(List<Recording> recordings, String tag) {
    for (Recording recording : recordings) {
      if (!Recording.containsIgnoreCase(recording.getTags(), tag)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Each recording keeps its other tags.
   */
  private void applyTags(List<Recording> recordings, Set<String> added, Set<String> removed) {
    // Skips rewriting every recording when nothing changed.
    if (added.isEmpty() && removed.isEmpty()) {
      return;
    }
    for (Recording recording : recordings) {
      List<String> tags = new ArrayList<>(recording.getTags());
      // Removal is case-insensitive, so it also drops spellings that differ only in case from the
      // unchecked entry.
      tags.removeIf(t -> Recording.containsIgnoreCase(removed, t));
      for (String tag : added) {
        // A tag already present in any casing is not added again, and its existing spelling is
        // kept.
        if (!Recording.containsIgnoreCase(tags, tag)) {
          tags.add(tag);
        }
      }
      // Calls requireContext inside the OK handler, so the fragment must still be attached when
      // the button is pressed.
      recording.setTags(requireContext().getApplicationContext(), tags, true);
    }
  }
}
