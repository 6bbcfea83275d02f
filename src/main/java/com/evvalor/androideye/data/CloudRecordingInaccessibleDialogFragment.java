/*
 * Non-cancelable alert saying a cloud recording can't be accessed. Its OK button cancels the
 * dialog, and onCancel then finishes the host activity when the finishOnCancel argument is true.
 */
package com.evvalor.androideye.data;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleBuilder;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.FragmentUtils;

public class CloudRecordingInaccessibleDialogFragment extends DialogFragment {
    public static CloudRecordingInaccessibleDialogFragment newInstance(boolean finishOnCancel) {
        // The flag travels in the arguments bundle, so it is still available after the fragment is
        // recreated.
        return FragmentUtils.withArguments(new CloudRecordingInaccessibleDialogFragment(),
                new BundleBuilder().putBoolean("finishOnCancel", finishOnCancel).build());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both the fragment and the dialog are non-cancelable, so back presses and outside taps
        // don't close it; the only way out is OK.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cloud_recording_inaccessible_title)
                .setMessage(R.string.cloud_recording_inaccessible_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // cancel, rather than dismiss, makes the fragment's onCancel run.
                    dialog.cancel();
                }).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // A missing argument counts as false, leaving the activity open.
        if (BundleUtils.get(getArguments(), "finishOnCancel", false)) {
            getActivity().finish();
        }
    }
}
