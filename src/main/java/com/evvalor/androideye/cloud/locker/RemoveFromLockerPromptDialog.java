/*
 * Confirms removing recordings from the locker, optionally from the device as well. onCreateDialog
 * counts the LockerRecording containers in the arguments and shows the delete-from-device checkbox
 * only when at least one of their recordings is not a CloudRecording. The Remove button passes the
 * filtered containers and the checkbox state to RemoveFromLockerProgressDialog.
 */
package com.evvalor.androideye.cloud.locker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;

import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.RecordingArguments;
import com.evvalor.androideye.data.CloudRecording;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.FragmentArgs;
import com.evvalor.utilities.ViewFinder;

import java.util.Arrays;
import java.util.List;

/** Prompt for deleting videos and their dependents from the locker. */
public class RemoveFromLockerPromptDialog extends DialogFragment {

  public static RemoveFromLockerPromptDialog newInstance(LockerRecording... recordings) {
    return newInstance(Arrays.asList(recordings));
  }

  public static RemoveFromLockerPromptDialog newInstance(Iterable<LockerRecording> recordings) {
    return FragmentArgs.withArguments(new RemoveFromLockerPromptDialog(), //
        RecordingArguments.putRecordings(new Bundle(), recordings));
  }

  /**
   * Set in onCreateDialog and read in onClickRemove, which can only fire from the dialog that
   * onCreateDialog built.
   */
  private CheckBox deleteFromDevice;

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    FluentIterable<LockerRecording> containers = RecordingArguments.getContainers(getArguments()).filter( //
        LockerRecording.class);

    // Only the size of this list matters: three locker entries of which one is not a
    // CloudRecording leave one here, so the checkbox is shown.
    List<Recording> recordings = containers //
        .transform(RecordingContainer::getRecording) //
        .filter(recording -> {
          return !(recording instanceof CloudRecording);
        }) //
        .toList();

    String quantityString = getResources()
        .getQuantityString(R.plurals.video_format, containers.size(), containers.size());

    View view = View.inflate(getActivity(), R.layout.remove_from_locker_dialog, null);
    deleteFromDevice = (CheckBox) ViewFinder.findView(view, R.id.deleteFromDevice);
    // GONE rather than INVISIBLE, so the box takes no space when no recording qualifies.
    deleteFromDevice.setVisibility(recordings.size() > 0 ? View.VISIBLE : View.GONE);

    return new AlertDialog.Builder(getActivity()) //
        .setTitle(R.string.remove_from_locker_dialog_title) //
        .setMessage(getString(R.string.remove_from_locker_dialog_message, quantityString)) //
        .setView(view) //
        .setPositiveButton(R.string.remove, this::onClickRemove) //
        .setNegativeButton(R.string.cancel, null) //
        .create();
  }

  private void onClickRemove(DialogInterface dialog, int which) {
    String tag = null;
    // Re-reads and re-filters the containers from the arguments instead of reusing the list built
    // in onCreateDialog.
    RemoveFromLockerProgressDialog //
        .newInstance(RecordingArguments.getContainers(getArguments()).filter(LockerRecording.class), //
            deleteFromDevice.isChecked()) //
        .show(getActivity().getSupportFragmentManager(), tag);
  }
}
