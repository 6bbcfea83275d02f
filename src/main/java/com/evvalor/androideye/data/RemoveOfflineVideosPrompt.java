/*
 * Confirmation dialog for removing recordings from lockers. The recordings are stored in the
 * arguments bundle by newInstance and read back only when Remove is pressed. Cancel, or any other
 * cancellation, is forwarded to an OnCancelListener that FragmentUtils.findListener locates for
 * this fragment.
 */
package com.evvalor.androideye.data;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.common.collect.ac;
import com.evvalor.androideye.RecordingArguments;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.FragmentUtils;

/**
 * A simple confirmation dialog to remove local recordings from Lockers.
 */
public class RemoveOfflineVideosPrompt extends DialogFragment {

    /**
     * Entry point for creating a {@link RemoveOfflineVideosPrompt}.
     */
    public static RemoveOfflineVideosPrompt newInstance(Iterable<? extends RecordingContainer> containers) {
        // putRecordings returns the bundle it filled, which becomes the fragment's arguments.
        return FragmentUtils.withArguments(new RemoveOfflineVideosPrompt(), RecordingArguments.putRecordings(new Bundle(), containers));
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.remove_from_offline_lockers_title)
                .setMessage(R.string.remove_from_offline_lockers_body)
                .setPositiveButton(R.string.remove, (dialog1, which) -> {
                    // Containers are read at click time from the arguments, so they survive
                    // recreation of the fragment.
                    ac<RecordingContainer> containers = RecordingArguments.getContainers(getArguments());
                    // Only what containers.a(LockerRecording.class) yields is passed to
                    // removeFromLockers.
                    RecordingStore.removeFromLockers(containers.a(LockerRecording.class));
                    // When containers.b().b() holds, the owner of containers.b().c() is refreshed
                    // with the current activity.
                    if (containers.b().b()) {
                        containers.b().c().getOwner().refresh(getActivity());
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog1, which) -> getDialog().cancel()).create();
        return dialog;

    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // When no listener is found, the cancel stops here.
        DialogInterface.OnCancelListener listener = FragmentUtils.findListener(this, DialogInterface.OnCancelListener.class);
        if (listener != null) {
            listener.onCancel(dialog);
        }
    }


}
