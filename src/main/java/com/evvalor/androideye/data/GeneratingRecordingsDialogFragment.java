/*
 * Horizontal progress dialog sized to the number of recordings passed in through the arguments
 * bundle. Its Cancel button cancels the running task through cancelTask(true) and then dismisses
 * the dialog.
 */
package com.evvalor.androideye.data;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ModalAsyncTaskDialogFragment;

/**
 * Progress dialog shown while recordings are being generated.
 */
public class GeneratingRecordingsDialogFragment extends ModalAsyncTaskDialogFragment implements DialogInterface.OnClickListener {
    public static GeneratingRecordingsDialogFragment newInstance(int recordingsToCache) {
        GeneratingRecordingsDialogFragment fragment = new GeneratingRecordingsDialogFragment();
        Bundle args = new Bundle();
        // Read back under the same key in onCreateDialog.
        args.putInt("NUMBER_OF_RECORDINGS", recordingsToCache);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the negative button is wired to this listener. The task is cancelled before the
        // dialog is dismissed.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            cancelTask(true);

            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final int numberToCache = args.getInt("NUMBER_OF_RECORDINGS");

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.resources_generating_videos);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The bar runs from 0 up to numberToCache; for example, a value of 5 gives five steps.
        dialog.setMax(numberToCache);
        dialog.setProgress(0);
        // Only taps outside are blocked; setCancelable is not called here.
        dialog.setCanceledOnTouchOutside(false);
        // This fragment is the Cancel button's listener, which leads to onClick above.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.cancel),
                this);

        return dialog;
    }

}
