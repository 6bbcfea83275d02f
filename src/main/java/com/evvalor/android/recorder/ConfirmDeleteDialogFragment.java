/*
 * Asks the user to confirm deleting the current recording. Choosing Delete tells a hosting
 * VideoRecorderActivity to stop recording with the DELETING reason, while Cancel only closes the
 * dialog.
 */
package com.evvalor.android.recorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.evvalor.android.R;

public class ConfirmDeleteDialogFragment
  extends DialogFragment
  implements DialogInterface.OnClickListener
{
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    return new AlertDialog.Builder(getActivity()).setTitle(R.string.confirm_delete_title).setMessage(R.string.confirm_delete_message).setPositiveButton(R.string.delete, this).setNegativeButton(R.string.cancel, null).create();
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    // -1 is DialogInterface.BUTTON_POSITIVE, the Delete button, which is the only button with this
    // listener attached.
    if (which == -1)
    {
      FragmentActivity localActivity = getActivity();
      // Under any other host the click closes the dialog and does nothing more.
      if ((localActivity instanceof VideoRecorderActivity)) {
        ((VideoRecorderActivity)localActivity).stopRecording(VideoRecorderActivity$StoppageReason.DELETING);
      }
    }
  }
}
