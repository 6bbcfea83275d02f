/*
 * Shows the progress of a recording move: newInstance puts the destination's label and path into
 * the fragment arguments, onCreateDialog builds a horizontal progress dialog from them, and the
 * Cancel button passes the request on to the task that getTask returns.
 */
package com.evvalor.androideye.tags;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evvalor.androideye.data.MoveRecordingsTask;
import com.evvalor.androideye.data.RecordingFilter;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ProgressDialogFragment;

/**
 * Progress of moving recordings to a storage location. Cancel stops the move before the next
 * recording; the one being moved is finished.
 */
public class MoveProgressDialog extends ProgressDialogFragment implements DialogInterface.OnClickListener {

  public static MoveProgressDialog newInstance(RecordingFilter destination) {
    MoveProgressDialog dialog = new MoveProgressDialog();
    Bundle args = new Bundle();
    // Kept in the arguments so they survive the fragment being recreated; onCreateDialog reads the
    // label back from there.
    args.putString("destinationName", destination.getLabel());
    args.putString("destinationPath", destination.getValue());
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ProgressDialog dialog = new ProgressDialog(getActivity());
    dialog.setTitle(R.string.gallery_item_moving_title);
    dialog.setMessage(getString(R.string.gallery_item_moving_message, getArguments().getString("destinationName")));
    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    // Progress is counted in percent, from 0 to 100.
    dialog.setMax(100);
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), this);
    dialog.setCanceledOnTouchOutside(false);
    // Together with setCanceledOnTouchOutside(false), this stops back presses and outside taps
    // from closing the dialog, leaving the Cancel button as the only way to act on the move while
    // it runs.
    setCancelable(false);
    return dialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The instanceof test also covers a null task, and any other task type, so Cancel then does
    // nothing here.
    if (which == DialogInterface.BUTTON_NEGATIVE && getTask() instanceof MoveRecordingsTask) {
      ((MoveRecordingsTask) getTask()).cancelNotification();
    }
  }
}
