/*
 * Confirms removing recordings from offline lockers. newInstance puts the containers in the
 * arguments. On confirm, the locker recordings among them are deleted from the store and the first
 * container's recording refreshes its offline state. Cancelling is forwarded to the nearest
 * ancestor that listens for it.
 */
package com.evvalor.androideye.data;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.Fragments;

public class RemoveFromOfflineDialog extends DialogFragment {

    public static RemoveFromOfflineDialog newInstance(Iterable<? extends RecordingContainer> containers) {
        return Fragments.withArguments(new RemoveFromOfflineDialog(), RecordingIntents.putRecordingContainers(new Bundle(), containers));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Held in a local so the button lambdas call back into this fragment.
        RemoveFromOfflineDialog dialog = this;
        return new AlertDialog.Builder(getContext())
              .setTitle(R.string.remove_from_offline_lockers_title)
              .setMessage(R.string.remove_from_offline_lockers_body)
              .setPositiveButton(R.string.remove, (di, dl) -> dialog.onConfirmRemove(di, dl))
              .setNegativeButton(R.string.cancel, (di, dl) -> dialog.onCancelRemove(di, dl))
              .create();
    }

    private void onConfirmRemove(DialogInterface dialog, int id) {
        final FluentIterable<RecordingContainer> containers = RecordingIntents.getRecordingContainers(getArguments());

        // Only containers of type LockerRecording are deleted; any other container is skipped.
        RecordingStore.deleteLockerRecordings(containers.filter(LockerRecording.class));

        // first() is empty for an empty list, so then no offline update runs.
        if (containers.first().isPresent()) {
            containers.first().get().getRecording().updateOfflineState(getActivity());
        }
    }

    private void onCancelRemove(DialogInterface dialog, int id) {
        // cancel() rather than dismiss(), so that onCancel below runs and notifies the ancestor.
        getDialog().cancel();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Lets a host fragment or activity react without this dialog knowing its type; with no
        // such ancestor nothing more happens.
        final DialogInterface.OnCancelListener cancelListener = Fragments.findAncestor(this, DialogInterface.OnCancelListener.class);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
