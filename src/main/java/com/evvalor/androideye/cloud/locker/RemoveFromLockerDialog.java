package com.evvalor.androideye.cloud.locker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.data.CloudRecording;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.Fragments;

import java.util.Arrays;
import java.util.List;

/**
 * UI component that provides the user the opportunity to confirm removal of recordings from the
 * locker.
 */
public class RemoveFromLockerDialog extends DialogFragment
{
  private CheckBox deleteFromDeviceCheckBox;

  /**
   * Creates a new instance of this class using the specified list of recordings.
   *
   * @param recordings  the recordings to delete
   * @return configured {@code RemoveFromLockerDialog}
   */
  public static RemoveFromLockerDialog newInstance(LockerRecording... recordings)
  {
    // This overload only wraps the varargs as a list.
    return newInstance(Arrays.asList(recordings));
  }

  /**
   * Creates a new instance of this class using the specified list of recordings.
   *
   * @param recordings  the recordings to delete
   * @return configured {@code RemoveFromLockerDialog}
   */
  public static RemoveFromLockerDialog newInstance(Iterable<LockerRecording> recordings)
  {
    Bundle args = RecordingIntents.putRecordingContainers(new Bundle(), recordings);
    return Fragments.withArguments(new RemoveFromLockerDialog(), args);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    FluentIterable<LockerRecording> recordings = RecordingIntents.getRecordingContainers(getArguments()).filter(LockerRecording.class);
    // Device recordings are those whose underlying recording is not a CloudRecording. Only these
    // make the delete-from-device option relevant.
    List<Recording> deviceRecordings = recordings
      .transform(RecordingContainer::getRecording)
      .filter(localRecording -> !(localRecording instanceof CloudRecording))
      .toList();

    String recordingNoun = getResources().getQuantityString(R.plurals.video_format, recordings.size(),
      recordings.size());

    View view = View.inflate(getActivity(), R.layout.remove_from_locker_dialog, null);
    deleteFromDeviceCheckBox = ViewUtils2.findChildView(view, R.id.deleteFromDevice);
    // When there are no device recordings the checkbox is hidden, but its checked state is still
    // read when removal is confirmed.
    deleteFromDeviceCheckBox.setVisibility((deviceRecordings.size() > 0) ? View.VISIBLE : View.GONE);

    return new AlertDialog.Builder(getActivity())
      .setTitle(R.string.remove_from_locker_dialog_title)
      .setMessage(getString(R.string.remove_from_locker_dialog_message, recordingNoun))
      .setView(view)
      .setPositiveButton(R.string.remove, this::onRemoveConfirmed)
      .setNegativeButton(R.string.cancel, null)
      .create();
  }

  private void onRemoveConfirmed(DialogInterface dialog, int which)
  {
    // The arguments are read again here instead of reusing the list built in onCreateDialog.
    FluentIterable<LockerRecording> recordings = RecordingIntents.getRecordingContainers(getArguments()).filter(LockerRecording.class);
    // The checkbox field is set in onCreateDialog, before any button can be pressed. The deletion
    // itself is done by LockerDeleteDialog.
    LockerDeleteDialog.newInstance(recordings, deleteFromDeviceCheckBox.isChecked())
      .show(getActivity().getSupportFragmentManager(), null);
  }
}
