/*
 * Asks the user to confirm reporting a video. Both buttons send their clicks to this fragment's
 * onClick. Only the positive button calls reportVideo on the host activity, which must be a
 * RemoteDetailsActivity or the cast throws.
 */
package com.evvalor.androideye.remote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evvalor.apps.coachseye.free.R;

/**
 * A dialog that asks the user to confirm reporting a video.
 *
 */
public class ReportVideoDialog extends DialogFragment implements
                                                      DialogInterface.OnClickListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // setCancelable(false) stops the back key from closing the dialog, so the user has to pick
        // one of the two buttons.
        builder.setTitle(R.string.report_video).setMessage(R.string.report_video_message)
               .setCancelable(false).setPositiveButton(
                R.string.flag_video_positive_button,
                this).setNegativeButton(
                R.string.cancel,
                this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Cancel needs no branch because the AlertDialog closes itself after any button press.
        if (id == DialogInterface.BUTTON_POSITIVE) {
            ((RemoteDetailsActivity) getActivity()).reportVideo();
        }
    }
}
