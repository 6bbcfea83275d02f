package com.evvalor.androideye.data;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.Fragments;

/**
 * This dialog lets users know that files have become inaccessible.
 */
public class FilesInaccessibleDialog extends DialogFragment
{
   /**
    * Creates a new dialog with the specified ability to finish the host activity when canceled.
    *
    * @param finishOnCancel If true, the host activity will finish when this dialog is canceled.
    */
   public static FilesInaccessibleDialog newInstance(final boolean finishOnCancel)
   {
      return Fragments.withArguments(
         new FilesInaccessibleDialog(),
         new BundleUtils.ArgsBuilder()
            .put("finishOnCancel", finishOnCancel)
            .build());
   }

   @Override
   public Dialog onCreateDialog(final Bundle bundle)
   {
      // Not cancelable, so back and outside taps do nothing and only OK closes the dialog.
      setCancelable(false);
      return new AlertDialog.Builder(getActivity())
         .setTitle(R.string.files_inaccessible_title)
         .setMessage(R.string.files_inaccessible_message)
         .setCancelable(false)
         .setPositiveButton(R.string.ok, (dialog, which) -> cancelDialog(dialog, which))
         .create();
   }

   private static void cancelDialog(final DialogInterface dialogInterface, final int which)
   {
      // cancel() rather than dismiss(), so onCancel runs and can finish the host activity.
      dialogInterface.cancel();
   }

   @Override
   public void onCancel(final DialogInterface dialog)
   {
      super.onCancel(dialog);
      // Without the argument, the host activity is left running.
      if (BundleUtils.get(getArguments(), "finishOnCancel", Boolean.valueOf(false)))
      {
         getActivity().finish();
      }
   }
}
