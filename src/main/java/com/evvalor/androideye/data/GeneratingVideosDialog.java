/*
 * Shows a horizontal progress dialog whose maximum is a recording count. newInstance stores that
 * count in the fragment arguments, and onCreateDialog reads it back from them. The Cancel button
 * cancels the associated task through the ProgressDialogFragment base and then dismisses the
 * dialog.
 */
package com.evvalor.androideye.data;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ProgressDialogFragment;

/**
 * A Dialog that shows a progress bar showing the progress of a set of tasks.
 */
public class GeneratingVideosDialog extends ProgressDialogFragment implements DialogInterface.OnClickListener {
    public static GeneratingVideosDialog newInstance(int numberOfRecordings) {
        GeneratingVideosDialog dialog = new GeneratingVideosDialog();
        Bundle args = new Bundle();
        // Fragment arguments are restored when the fragment is recreated, so the count survives
        // and onCreateDialog can rebuild the bar.
        args.putInt("NUMBER_OF_RECORDINGS", numberOfRecordings);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            // Only the negative button is wired to this listener, and it cancels the task before
            // the dialog is closed.
            cancelTask(true);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int recordingCount = getArguments().getInt("NUMBER_OF_RECORDINGS");
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.resources_generating_videos);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(recordingCount);
        dialog.setProgress(0);
        // Touches outside do not dismiss the dialog, so Cancel is the button that stops the task.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), this);
        return dialog;
    }
}
