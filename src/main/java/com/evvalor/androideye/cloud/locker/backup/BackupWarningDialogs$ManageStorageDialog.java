/*
 * Shows a storage warning with a Manage button and a Cancel button; Manage passes the host
 * activity to MissionControl.manageStorage, while Cancel has no listener and only closes the
 * dialog.
 */
package com.evvalor.androideye.cloud.locker.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evvalor.androideye.MissionControl;
import com.evvalor.apps.coachseye.free.R;

/**
 * Dialog box for managing storage.
 *
 */
public class BackupWarningDialogs$ManageStorageDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The builder needs the activity from getActivity(), so the fragment must be attached when
		// the dialog is created.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.manage_storage_warning_title)
				.setMessage(R.string.manage_storage_warning_body)
				.setPositiveButton(R.string.manage,
						(dialog, id) -> enableStorageManagement(dialog, id))
				.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}

	/**
	 * Both arguments are ignored; they exist only so the method fits the click-listener lambda.
	 */
	private void enableStorageManagement(DialogInterface dialog, int id) {
		MissionControl.manageStorage(getActivity());
	}
}
