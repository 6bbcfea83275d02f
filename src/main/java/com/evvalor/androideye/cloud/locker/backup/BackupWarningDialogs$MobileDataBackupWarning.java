/*
 * Warns that backups over mobile data are off and lets the user enable them; Enable stores true in
 * DeviceSettings.mobileDataBackup, while Skip has no listener and keeps the current value.
 */
package com.evvalor.androideye.cloud.locker.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evvalor.androideye.settings.DeviceSettings;
import com.evvalor.apps.coachseye.free.R;

/**
 * Dialog box that warns the user that mobile backups aren't enabled.
 *
 */
public class BackupWarningDialogs$MobileDataBackupWarning extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.mobile_data_warning_title)
				.setMessage(R.string.mobile_data_warning_body)
				.setPositiveButton(R.string.enable,
						(dialog, id) -> enableMobileDataBackup(dialog, id))
				.setNegativeButton(R.string.skip, null);
		return builder.create();
	}

	private void enableMobileDataBackup(DialogInterface dialog, int id) {
		// The setting takes a boxed Boolean; the dialog and id arguments are ignored.
		DeviceSettings.mobileDataBackup.set(Boolean.valueOf(true));
	}
}
