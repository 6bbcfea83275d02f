package com.evvalor.androideye.cloud.locker.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import com.evvalor.apps.coachseye.free.R;

/**
 * Displays if the user has no network connectivity. That is, we'd like to
 * upload, but we can't because we're not connected to any network.
 *
 */
public class BackupWarningDialogs$NetworkUnavailableWarning extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// OK only dismisses; Settings sits in the neutral slot so both buttons show.
		builder.setTitle(R.string.backup_network_warning_title)
				.setMessage(R.string.backup_network_warning_body)
				.setPositiveButton(R.string.ok, null)
				.setNeutralButton(R.string.settings,
						(dialog, id) -> onClickSettings(dialog, id));
		return builder.create();
	}

	/**
	 * Opens only the Wi-Fi settings screen, not mobile data. The fragment's startActivity needs
	 * the fragment still attached to an activity.
	 */
	private void onClickSettings(DialogInterface dialog, int id) {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivity(intent);
	}
}
