/*
 * Confirms removing the audio from one recording. The recording is carried in the fragment
 * arguments and rebuilt by getRecording each time it is needed: once for the title in the message,
 * and again when the positive button calls removeAudio on it. The dialog is not cancelable, so a
 * back press does not close it and the user has to pick a button.
 */
package com.evvalor.androideye.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.data.Recording;
import com.evvalor.apps.coachseye.free.R;

public class DeleteAudioDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{

    public static DeleteAudioDialogFragment newInstance(Recording recording)
    {
        DeleteAudioDialogFragment fragment = new DeleteAudioDialogFragment();
        fragment.setArguments(RecordingIntents.toBundle(recording));
        return fragment;
    }

    protected Recording getRecording()
    {
        return RecordingIntents.getRecordingFromBundle(getArguments());
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Recording recording = getRecording();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.gallery_item_remove_audio_title)
                .setMessage(getString(R.string.gallery_item_remove_audio_message, recording.getTitle()))
                .setCancelable(false)
                .setPositiveButton(R.string.button_remove, this)
                .setNegativeButton(R.string.cancel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            // The negative button is also routed to this listener but falls through with no
            // action.
            getRecording().removeAudio();
        }
    }
}
