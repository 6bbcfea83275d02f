/*
 * Tells the user this device is not registered and offers three buttons: replace a device, manage
 * devices through MissionControl, or cancel. The message comes from the arguments, with a string
 * resource passed as the fallback. Every button click, including cancel, dismisses the dialog
 * after its action.
 */
package com.evvalor.androideye.cloud.device;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.cloud.user.ReplaceDeviceFragment;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.Fragments;
import com.evvalor.utilities.ViewUtils2;

public class DeviceUnregisteredDialog extends DialogFragment implements View.OnClickListener {
//First Public Api
    public static DeviceUnregisteredDialog newInstance(String message) {
        // The message is stored in the arguments so it is still available when the dialog is
        // rebuilt.
        return Fragments.withArguments(new DeviceUnregisteredDialog(),
                BundleUtils.bundleOf(EXTRA_MESSAGE, message)
        );
    }

//Dialog Creation
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.dialog_device_unregistered, false)
                .build();

        // The unregistered_guard_message resource is passed as the default for when no message was
        // supplied.
        ViewUtils2.setChildText(dialog.getCustomView(), R.id.message, BundleUtils.getString(getArguments(),
                EXTRA_MESSAGE, getString(R.string.unregistered_guard_message)));
        // This fragment handles all three buttons, and onClick tells them apart by view id.
        ViewUtils2.setChildOnClickListener(dialog.getCustomView(), R.id.replace, this);
        ViewUtils2.setChildOnClickListener(dialog.getCustomView(), R.id.manage, this);
        ViewUtils2.setChildOnClickListener(dialog.getCustomView(), R.id.cancel, this);

        return dialog;
    }

//Event Handling
    @Override public void onClick(View v) {
        // The cancel button matches neither branch and only reaches dismiss below.
        if (v.getId() == R.id.replace) {
            startActivity(ReplaceDeviceFragment.createIntent(getActivity()));
        } else if (v.getId() == R.id.manage) {
            MissionControl.launch(getActivity(), false);
        }
        dismiss();
    }

//Constants
    private static final String EXTRA_MESSAGE =
            "com.evvalor.androideye.cloud.device.DeviceUnregisteredDialogFragment.EXTRA_MESSAGE";
}
