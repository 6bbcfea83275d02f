package com.evvalor.androideye.cloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.evvalor.apps.coachseye.free.R;

/**
 * Tells the user that the subscription of their team has expired, so its lockers no longer sync.
 */
public class ExpiredTeamDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.expired_team_title)
            .setMessage(R.string.expired_team_message)
            .setPositiveButton(R.string.ok, null)
            .create();
    }
}
