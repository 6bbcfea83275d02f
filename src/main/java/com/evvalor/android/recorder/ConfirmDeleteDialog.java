/*
 * Asks the user to confirm discarding the recording in progress. Only the positive button acts: it
 * tells the hosting VideoRecorderActivity to stop with the DELETING reason, while the cancel
 * button has no listener and just closes the dialog.
 */
package com.evvalor.android.recorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evvalor.android.res.AppResources.StringRes;

public class ConfirmDeleteDialog extends DialogFragment implements DialogInterface.OnClickListener {

  @Override
  public Dialog onCreateDialog(Bundle state) {
    return new AlertDialog.Builder(getActivity())
        .setTitle(StringRes.confirm_delete_title)
        .setMessage(StringRes.confirm_delete_message)
        .setPositiveButton(StringRes.confirm_delete_button, this)
        .setNegativeButton(StringRes.cancel, null)
        .create();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (which == AlertDialog.BUTTON_POSITIVE) {
      FragmentActivity parent = getActivity();
      // Any other host, or a detached fragment whose getActivity() returns null, fails the
      // instanceof test, so the click does nothing.
      if (parent instanceof VideoRecorderActivity) {
        ((VideoRecorderActivity) parent).stopRecording(VideoRecorderActivity.StoppageReason.DELETING);
      }
    }
  }
}
