/*
 * Shows a one-button alert with a fixed title and a message about which GoPro models are
 * supported.
 */
package com.evvalor.androideye.gopro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.evvalor.apps.coachseye.free.R;

public class SupportedGoProsDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.supported_gopros_dialog_title)
                .setMessage(R.string.supported_gopros_dialog_message)
                .setPositiveButton(R.string.ok, null);

        return builder.create();
    }
}
