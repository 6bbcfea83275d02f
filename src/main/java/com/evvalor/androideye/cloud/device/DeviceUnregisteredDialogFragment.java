/*
 * Tells the user this device is no longer registered and offers three buttons in a custom layout.
 * The message comes from the arguments written by newInstance. Every button routes through the
 * single onClick: replace opens the intent from ReplaceRegisteredDeviceFragment.newIntent, manage
 * calls MissionControl.start, and each click ends by dismissing the dialog.
 */
package com.evvalor.androideye.cloud.device;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.cloud.user.ReplaceRegisteredDeviceFragment;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.FragmentArgs;
import com.evvalor.utilities.ViewFinder;

public class DeviceUnregisteredDialogFragment extends DialogFragment
    implements View.OnClickListener {

  private static final String EXTRA_MESSAGE = //
      "com.evvalor.androideye.cloud.device.DeviceUnregisteredDialogFragment.EXTRA_MESSAGE";

  public static DeviceUnregisteredDialogFragment newInstance(String message) {
    return FragmentArgs.withArguments(new DeviceUnregisteredDialogFragment(), //
        BundleUtils.of(EXTRA_MESSAGE, message));
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    MaterialDialog dialog =
        new MaterialDialog.Builder(getActivity()).customView(R.layout.dialog_device_unregistered, false)
                                                 .b();

    // When the arguments carry no message, the unregistered guard string is the default handed to
    // BundleUtils.get.
    ViewFinder.setText( //
        dialog.g(), //
        R.id.message, //
        BundleUtils.get(getArguments(), EXTRA_MESSAGE,
            getString(R.string.unregistered_guard_message)));

    // All three buttons share this fragment as their listener; onClick tells them apart by view
    // id.
    ViewFinder.setClickListener(dialog.g(), R.id.replace, this);
    ViewFinder.setClickListener(dialog.g(), R.id.manage, this);
    ViewFinder.setClickListener(dialog.g(), R.id.cancel, this);

    return dialog;
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.replace) {
      startActivity(ReplaceRegisteredDeviceFragment.newIntent(getActivity()));
    } else if (v.getId() == R.id.manage) {
      MissionControl.start(getActivity(), false);
    }
    // Runs after every button, so cancel needs no branch of its own and the other two buttons
    // close the dialog after starting their screen.
    dismiss();
  }
}
