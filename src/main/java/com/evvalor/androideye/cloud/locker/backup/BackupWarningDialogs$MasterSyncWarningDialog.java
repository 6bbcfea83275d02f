/*
 * Warns that the device-wide master sync switch is off and offers to turn it on; Enable calls
 * ContentResolver.setMasterSyncAutomatically(true), while Nevermind has no listener and leaves the
 * setting unchanged.
 */
package com.evvalor.androideye.cloud.locker.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evvalor.apps.coachseye.free.R;

/**
 * Dialog box that warns that master sync is not enabled for auto sync.
 *
 */
public class BackupWarningDialogs$MasterSyncWarningDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.master_sync_warning_title)
				.setMessage(R.string.master_sync_warning_body)
				.setPositiveButton(R.string.enable,
						(dialog, id) -> enableMasterSync(dialog, id))
				.setNegativeButton(R.string.nevermind, null);
		return builder.create();
	}

	private void enableMasterSync(DialogInterface dialog, int id) {
		// This flips the global auto-sync switch for every account on the device, not just this
		// app's, and Android requires the WRITE_SYNC_SETTINGS permission for it.
		ContentResolver.setMasterSyncAutomatically(true);
	}
}
