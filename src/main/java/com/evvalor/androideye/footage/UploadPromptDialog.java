/*
 * Asks, after recording, whether to add the new recordings to lockers. Only the recordings' ids
 * are kept, in the fragment arguments, so the dialog can be rebuilt after recreation. newInstance
 * stores the ids, and onCreateDialog reads them back for the plural message. onClick reads them
 * again: the positive button hands them to the locker dialog, and any other button finishes the
 * hosting activity.
 */
package com.evvalor.androideye.footage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.data.LockerRemovalDialog;
import com.evvalor.androideye.data.Recording;
import com.evvalor.apps.coachseye.free.R;

import java.util.List;

/**
 * Offered when the camera screen closes after recording while signed in: add the new recordings
 * to lockers (the locker picker takes over) or just close the camera.
 */
public class UploadPromptDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static UploadPromptDialog newInstance(List<Recording> recordings) {
        UploadPromptDialog dialog = new UploadPromptDialog();
        // The ids go in arguments rather than fields because the framework restores arguments when
        // it recreates the fragment, and it only ever calls the no-argument constructor.
        dialog.setArguments(RecordingIntents.putRecordingIds(new Bundle(), recordings));
        return dialog;
    }

    private List<Recording> getRecordings() {
        // The recordings are looked up again on each call rather than cached.
        return RecordingIntents.getRecordingsFromBundle(getArguments()).toList();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The count is passed twice: once to choose the plural form and once as the format
        // argument. For example, 1 picks the singular text and fills in "1".
        int count = getRecordings().size();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.upload_prompt_title)
                .setMessage(getResources().getQuantityString(R.plurals.upload_prompt_message, count, count))
                .setPositiveButton(R.string.upload_prompt_add, this)
                .setNegativeButton(R.string.upload_prompt_not_now, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FragmentActivity activity = getActivity();
        // A click can arrive when the fragment is no longer attached; with no activity there is
        // nothing to show or finish.
        if (activity == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The dialog is shown on the activity's manager, not this dialog's child manager,
            // because AlertDialog buttons dismiss this dialog right after the click.
            LockerRemovalDialog.newInstance(getRecordings()).show(activity.getSupportFragmentManager(), null);
        } else {
            // Any button other than the positive one, here only Not now, closes the camera screen.
            activity.finish();
        }
    }
}
