/*
 * Confirmation dialog for deleting a Locker, with a checkbox that also removes that Locker's
 * videos from the device. newInstance puts the Locker into the arguments, and onCreateDialog shows
 * its name in the body text. The action callback refuses to delete the Locker currently used for
 * recording. Otherwise it hands the arguments, plus the checkbox state, to DeleteLockerDialog,
 * which receives the actual delete step.
 */
package com.evvalor.androideye.cloud.team;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.d;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.FragmentUtils;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.ViewFinder;
import com.evvalor.utilities.BundleUtils;

/**
 * Dialog which asks to confirm the delete of a Locker.
 */
public class PromptDeleteLockerDialog extends DialogFragment
{
   /**
    * Set in onCreateDialog; onClickDelete reads it, so it relies on the dialog having been built.
    */
   private CheckBox deleteVideosCheckBox;

   public static PromptDeleteLockerDialog newInstance(Locker locker)
   {
      PromptDeleteLockerDialog dialog = new PromptDeleteLockerDialog();
      return FragmentUtils.withArguments(dialog,
            BundleUtils.bundleOf("com.evvalor.androideye.extra.LOCKER", locker));
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      View layout = View.inflate(getActivity(), R.layout.delete_locker_dialog, null);
      deleteVideosCheckBox = (CheckBox) ViewFinder.find(layout, R.id.deleteVideosFromDevice);
      ViewFinder.setText(layout, R.id.delete_locker_body, getString(R.string.delete_locker_body, getLocker().name));
      return new d(getActivity())
            .a(R.string.delete_locker_title)
            .a(layout, false)
            .a(Theme.DARK)
            .c(R.string.delete)
            .d(R.string.nevermind)
            .a((dialog, action) -> onClickDelete(dialog, action))
            .b();
   }

   private void onClickDelete(MaterialDialog dialog, DialogAction which)
   {
      // The Locker that recordings currently go to cannot be deleted, so the user only gets a
      // toast and nothing is handed on.
      if (TextUtils.equals(getLocker().lockerId, RecordingStore.getCurrentLockerId()))
      {
         ToastUtils.showLong(getContext(), R.string.locker_delete_forbidden);
      }
      else
      {
         // The flag is added to this dialog's own argument bundle, and that same bundle, which
         // already holds the Locker, is passed to DeleteLockerDialog.
         Bundle bundle = getArguments();
         bundle.putBoolean(DeleteLockerDialog.EXTRA_DELETE_VIDEOS_ON_DEVICE, deleteVideosCheckBox.isChecked());

         DialogFragment deleteLockerDialog = FragmentUtils.withArguments(new DeleteLockerDialog(), bundle);
         deleteLockerDialog.show(getFragmentManager(), null);
      }
   }

   private Locker getLocker()
   {
      return (Locker) BundleUtils.get(getArguments(), "com.evvalor.androideye.extra.LOCKER", (Parcelable) null);
   }
}
