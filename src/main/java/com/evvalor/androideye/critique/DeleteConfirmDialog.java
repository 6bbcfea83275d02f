/*
 * Shows a yes/no confirmation dialog that cannot be dismissed by cancelling. Only the positive
 * button does anything: it calls deleteCritique on the host activity, so the host must be an
 * AnalyzeActivity or the cast fails. The negative button just closes the dialog.
 */
package com.evvalor.androideye.critique;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evvalor.apps.coachseye.free.R;

public class DeleteConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener
{

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.critique_delete_confirm_title)
            .setMessage(R.string.critique_delete_confirm_message)
            .setCancelable(false)
            .setPositiveButton(R.string.yes, this)
            .setNegativeButton(R.string.no, this)
            .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            ((AnalyzeActivity)getActivity()).deleteCritique();
        }
    }
}
