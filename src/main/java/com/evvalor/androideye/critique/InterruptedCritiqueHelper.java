/*
 * Remembers in default shared preferences the URI of an interrupted critique, and on the next
 * resumeInterrupted offers to reopen that recording. resumeInterrupted clears the stored URI,
 * loads a RecordingContainer from it and shows InterruptedCritiqueDialog. The dialog's positive
 * button starts DetailActivity with the container.
 */
package com.evvalor.androideye.critique;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.OptionalChain;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.details.DetailActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.Fragments;

public class InterruptedCritiqueHelper
{

    /**
     * Reads the stored string and parses it as a Uri; callers treat null as nothing stored.
     */
    private static Uri getInterruptedUri(Context context) {
        return OptionalChain.of(PreferenceManager.getDefaultSharedPreferences(context).getString("interruptedUri", null))
                .map(Uri::parse)
                .getValue();
    }

    /**
     * Null removes the key instead of storing a value, and apply() writes asynchronously.
     */
    public static void setInterruptedUri(Context context, Uri interruptedUri) {
        if (interruptedUri == null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove("interruptedUri").apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("interruptedUri", interruptedUri.toString()).apply();
        }
    }

    public static boolean resumeInterrupted(FragmentActivity activity) {
        Uri interruptedUri = getInterruptedUri(activity);

        if (interruptedUri != null) {
            // The URI is cleared before loading, so a recording that fails to load is not offered
            // again on the next call.
            setInterruptedUri(activity, null);

            RecordingContainer container = (RecordingContainer) com.getbase.android.db.d.f.a(interruptedUri)
                    .a(activity.getContentResolver()).a(RecordingContainer::new, (Object) null);

            // Returns true only when the dialog was shown.
            if (container != null) {
                InterruptedCritiqueDialog.newInstance(container).show(activity.getSupportFragmentManager(), null);
                return true;
            }
        }

        return false;
    }

    public static class InterruptedCritiqueDialog extends DialogFragment implements DialogInterface.OnClickListener {

        /**
         * Keeping the container in the fragment arguments lets the dialog rebuild it after
         * recreation, since arguments are restored with the fragment.
         */
        public static InterruptedCritiqueDialog newInstance(RecordingContainer container) {
            return Fragments.withArguments(new InterruptedCritiqueDialog(),
                    RecordingIntents.putRecordingContainer(new Bundle(), container));
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Only the positive button uses this as its listener, so onClick needs no check on id;
            // the negative button only dismisses.
            AlertDialog dialog = builder.setTitle(R.string.critique_interrupted_title)
                    .setMessage(R.string.critique_interrupted_message)
                    .setPositiveButton(R.string.critique_interrupted_positive, this)
                    .setNegativeButton(R.string.nevermind, null)
                    .create();

            return dialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            // When the arguments hold no container, the click does nothing beyond closing the
            // dialog.
            RecordingContainer container = RecordingIntents.getRecordingContainer(getArguments());

            if (container != null) {
                Intent detailsIntent = new Intent(getActivity(), DetailActivity.class);
                RecordingIntents.putRecordingContainer(detailsIntent, container);
                startActivity(detailsIntent);
            }
        }

    }
}
