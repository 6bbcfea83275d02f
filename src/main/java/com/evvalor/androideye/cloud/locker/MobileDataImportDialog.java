/*
 * Asks for confirmation before importing videos over mobile data. The positive button imports each
 * video item that newInstance stored in the arguments, and the negative button cancels the dialog.
 * A cancel, whether from the button or otherwise, reaches onCancel, which passes the event to the
 * nearest ancestor that implements OnCancelListener so it can react.
 */
package com.evvalor.androideye.cloud.locker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.Fragments;

import java.util.Collection;

/**
 * Asks the user to confirm importing videos over a mobile data connection.
 */
public class MobileDataImportDialog extends DialogFragment implements DialogInterface.OnClickListener
{
  public static MobileDataImportDialog newInstance(Collection<VideoItem> items)
  {
    Bundle args = RecordingIntents.putVideoItems(new Bundle(), items);
    return Fragments.withArguments(new MobileDataImportDialog(), args);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    return builder.setTitle(R.string.mobile_data_import_title)
      .setMessage(R.string.mobile_data_import_body)
      .setPositiveButton(R.string.download, this)
      .setNegativeButton(R.string.nevermind, this)
      .create();
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    super.onCancel(dialog);

    // If no ancestor implements the listener, the cancel goes no further.
    DialogInterface.OnCancelListener cancelable = Fragments.findAncestor(this, DialogInterface.OnCancelListener.class);
    if (cancelable != null)
    {
      cancelable.onCancel(dialog);
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if (which == DialogInterface.BUTTON_POSITIVE)
    {
      for (VideoItem item : RecordingIntents.getVideoItems(getArguments()))
      {
        // The items are read back from the arguments, so the same items are imported even after
        // the fragment is recreated.
        item.importVideo(getActivity());
      }
    }
    else if (which == DialogInterface.BUTTON_NEGATIVE)
    {
      // cancel() rather than dismiss() is used so that onCancel runs and the ancestor is told.
      dialog.cancel();
    }
  }
}
