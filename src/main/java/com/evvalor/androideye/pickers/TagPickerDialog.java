/*
 * Builds the dialog's check list from the recordings, whose ids travel in the arguments, merged
 * case-insensitively with the already picked tags. Each checked row takes the spelling of its
 * picked tag. Every toggle is passed to the nearest TagPickerListener at once, and closing the
 * dialog sends onTagPickerDismissed.
 */
package com.evvalor.androideye.pickers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.data.Recording;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.Fragments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lists the tags of the given recordings with a check box each; the picked ones are checked.
 * Checking or unchecking a tag tells the nearest TagPicker.TagPickerListener at once.
 */
public class TagPickerDialog extends DialogFragment {
  private static final String SELECTED_TAGS = "selectedTags";

  public static TagPickerDialog newInstance(Collection<Recording> recordings, Collection<String> selectedTags) {
    TagPickerDialog dialog = new TagPickerDialog();
    // Recordings travel as ids in the bundle and are read back through RecordingIntents in
    // onCreateDialog.
    Bundle args = RecordingIntents.putRecordingIds(new Bundle(), recordings);
    args.putStringArrayList(SELECTED_TAGS, new ArrayList<>(selectedTags));
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Non-null only when the dialog was made by newInstance.
    List<String> selected = getArguments().getStringArrayList(SELECTED_TAGS);
    // The case-insensitive set keeps whichever spelling arrived first. A recording tagged "Serve"
    // with "serve" picked gives one entry, "Serve", which the loop below turns back into "serve".
    final String[] tags = TagPicker.availableTags(RecordingIntents.getRecordingsFromBundle(getArguments()), selected)
      .toArray(new String[0]);
    boolean[] checked = new boolean[tags.length];
    for (int i = 0; i < tags.length; i++) {
      String picked = findIgnoreCase(selected, tags[i]);
      checked[i] = picked != null;
      if (picked != null) {
        // The picked spelling is shown and passed back, so unchecking removes that very tag.
        tags[i] = picked;
      }
    }
    return new AlertDialog.Builder(requireContext())
      .setTitle(R.string.tag_picker_title)
      .setMultiChoiceItems(tags, checked, (dialog, which, isChecked) -> onTagChecked(tags[which], isChecked))
      .setPositiveButton(android.R.string.ok, null)
      .create();
  }

  private void onTagChecked(String tag, boolean isChecked) {
    TagPicker.TagPickerListener listener = getListener();
    // If no listener is found, toggles are dropped silently.
    if (listener != null) {
      if (isChecked) {
        listener.onTagAdded(tag);
      } else {
        listener.onTagRemoved(tag);
      }
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    TagPicker.TagPickerListener listener = getListener();
    if (listener != null) {
      listener.onTagPickerDismissed();
    }
  }

  private TagPicker.TagPickerListener getListener() {
    return Fragments.findAncestor(this, TagPicker.TagPickerListener.class);
  }

  /**
   * Linear scan returning the first case-insensitive match, or null.
   */
  private static String findIgnoreCase(List<String> list, String value) {
    for (String item : list) {
      if (item.equalsIgnoreCase(value)) {
        return item;
      }
    }
    return null;
  }
}
