/*
 * Confirmation dialog for deleting a locker. The locker passed to newInstance is read back from
 * the arguments, and its name fills the dialog body. On the positive button, a locker whose id
 * matches the current user's id is refused with a toast. Any other locker is handed on to
 * DeleteLockerDialog along with the state of the "delete videos from device" checkbox.
 */
package com.evvalor.androideye.cloud.team;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.Fragments;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.ViewUtils2;

public class DeleteLockerDialogFragment extends DialogFragment {
  /**
   * Assigned in onCreateDialog and read in onDeleteConfirmed, so it is only usable once the dialog
   * has been built.
   */
  private CheckBox deleteVideosCheckBox;

  public static DeleteLockerDialogFragment newInstance(Locker locker) {
      return Fragments.withArguments(
          new DeleteLockerDialogFragment(),
          BundleUtils.bundleOf("com.evvalor.androideye.extra.LOCKER", locker));
  }
  
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      View view = View.inflate(getActivity(), R.layout.delete_locker_dialog, null);

      deleteVideosCheckBox = (CheckBox) ViewUtils2.findChildView(view, R.id.deleteVideosFromDevice);
      
      ViewUtils2.setChildText(view, R.id.delete_locker_body, getString(R.string.delete_locker_body, getLocker().name));

      return new MaterialDialog.Builder(getActivity())
      .title(R.string.delete_locker_title)
      .customView(view, false)
      .theme(Theme.DARK)
      .positiveText(R.string.delete)
      .negativeText(R.string.nevermind)
      .onPositive(this::onDeleteConfirmed)
      .build();
    }

  /**
   * The bundle passed to DeleteLockerDialog is this fragment's own arguments with the checkbox
   * flag added, so the next dialog finds the locker under the same key.
   */
  private void onDeleteConfirmed(MaterialDialog dialog, DialogAction action) {
    // A locker whose id equals the current user's id is not deleted here: only a toast is shown
    // and no further dialog opens.
    if(TextUtils.equals(getLocker().lockerId , RecordingStore.getCurrentUserTechSmithId())) {
      ToastUtils.showShortResource(getContext(), R.string.locker_delete_forbidden);
    } else {
      Bundle args = getArguments();
      args.putBoolean(DeleteLockerDialog.EXTRA_DELETE_VIDEOS_ON_DEVICE, deleteVideosCheckBox.isChecked());
      Fragments.withArguments(new DeleteLockerDialog(), args).show(getFragmentManager(), null);
    }
  }
  
  /**
   * Defaults to null when the key is absent. onCreateDialog and onDeleteConfirmed read fields of
   * the result directly, so the locker must be present in the arguments.
   */
  private Locker getLocker() {
    return (Locker) BundleUtils.get(getArguments(), "com.evvalor.androideye.extra.LOCKER", (Parcelable) null);
  }

}
