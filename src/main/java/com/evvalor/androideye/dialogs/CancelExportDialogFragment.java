/*
 * Asks whether a running export should stop. The recording container travels in the fragment
 * arguments, so the choice still works after the fragment is recreated. newInstance packs the
 * container into a Bundle. onCreateDialog builds a two-button alert that sends both buttons to
 * onClick, which stops the export for that container on the positive button and then finishes the
 * host activity whichever button was pressed.
 */
package com.evvalor.androideye.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.encoder.service.local.EncoderService;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.Fragments;

public class CancelExportDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener
{
    public static CancelExportDialogFragment newInstance(RecordingContainer container)
    {
        return Fragments.withArguments(new CancelExportDialogFragment(),
                RecordingIntents.putRecordingContainer(new Bundle(), container));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cancel_export_title)
                .setMessage(R.string.cancel_export_message)
                .setNegativeButton(R.string.cancel_export_continue, this)
                .setPositiveButton(R.string.cancel_export_stop, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                // The container is read back from the arguments at click time rather than kept in
                // a field, so it is available even after recreation.
                EncoderService.stopExport(getActivity(), RecordingIntents.getRecordingContainer(getArguments()));
                break;
            case Dialog.BUTTON_NEGATIVE:
            default:
                break;
        }
        // Runs for every button, so both continuing and stopping close the host activity; only the
        // positive branch touches the export.
        getActivity().finish();
    }
}
