/*
 * Shows horizontal progress while recordings are moved to one destination folder, and lets the
 * user abort the move. The folder's path and name are stored in the arguments, and the name fills
 * in the message. The running task comes from the ModalAsyncTaskDialogFragment base through
 * getTask. The cancel button aborts that task only when it is a MoveRecordingsTask.
 */
package com.evvalor.androideye.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.evvalor.androideye.data.DestinationFolder;
import com.evvalor.androideye.data.MoveRecordingsTask;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ModalAsyncTaskDialogFragment;

import java.util.Locale;

public class MoveRecordingsProgressDialog extends ModalAsyncTaskDialogFragment
        implements DialogInterface.OnClickListener
{

    public static MoveRecordingsProgressDialog newInstance(DestinationFolder folder)
    {
        MoveRecordingsProgressDialog dialog = new MoveRecordingsProgressDialog();
        Bundle args = new Bundle();
        args.putString("destinationPath", folder.getPath());
        args.putString("destinationName", folder.getName());
        dialog.setArguments(args);
        return dialog;
    }

    private String getDestinationName()
    {
        return getArguments().getString("destinationName");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.gallery_item_moving_title);
        // Formatting with Locale.US keeps the name substitution independent of the device locale.
        dialog.setMessage(String.format(Locale.US,
                getString(R.string.gallery_item_moving_message), getDestinationName()));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), this);
        dialog.setCanceledOnTouchOutside(false);
        // Outside touches and back presses are both blocked, leaving the cancel button as the only
        // way to stop the move.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (DialogInterface.BUTTON_NEGATIVE == which)
        {
            // Any other task type, or no task at all, is left running; the button then only closes
            // the dialog.
            AsyncTask task = getTask();
            if (task instanceof MoveRecordingsTask)
            {
                MoveRecordingsTask mrt = (MoveRecordingsTask) task;
                mrt.abort();
            }
        }
    }
}
