/*
 * Shows a saving progress dialog and passes its cancellation on to the parent fragment when that
 * parent is a cancel listener.
 */
package com.evvalor.androideye.cloud.team;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.d;
import com.evvalor.apps.coachseye.free.R;

/**
 * A progress dialog shown while a locker is being saved.
 */
public class LockerSettingsFragment$SavingDialog extends DialogFragment
{
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      Dialog dialog = new d(getActivity())
         .b(R.string.saving)
         .a(true, 0)
         .b();
      // Taps outside the dialog do not cancel it, so onCancel runs for other cancel paths such as
      // the back key.
      dialog.setCanceledOnTouchOutside(false);
      return dialog;
   }

   @Override
   public void onCancel(DialogInterface dialog)
   {
      if (getParentFragment() instanceof DialogInterface.OnCancelListener)
      {
         ((android.content.DialogInterface.OnCancelListener) getParentFragment()).onCancel(dialog);
      }
   }
}
