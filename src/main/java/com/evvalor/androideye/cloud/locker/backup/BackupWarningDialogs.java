/*
 * Holds the dialog fragments shown when backup cannot proceed. Each is an AlertDialog whose action
 * button changes a setting or opens a screen, while its other button only closes it. The Wi-Fi and
 * storage dialogs open another screen, the mobile data dialog saves an account preference, and the
 * master sync dialog turns on a device-wide sync flag.
 */
package com.evvalor.androideye.cloud.locker.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.apps.coachseye.free.R;

public class BackupWarningDialogs {

  /**
   * Shows the backup network warning with a shortcut to the Wi-Fi settings.
   */
  public static class NetworkWarningDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      return new AlertDialog.Builder(getActivity())
          .setTitle(R.string.backup_network_warning_title)
          .setMessage(R.string.backup_network_warning_body)
          .setPositiveButton(R.string.ok, null)
          .setNeutralButton(R.string.settings, this::openWifiSettings)
          .create();
    }

    private void openWifiSettings(DialogInterface dialog, int which) {
      // The dialog and button arguments are unused. The fragment must still be attached, because
      // startActivity goes through its host.
      Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
      startActivity(intent);
    }
  }

  /**
   * Asks the user if they want to enable backup over mobile data
   */
  public static class MobileDataWarningDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      return new AlertDialog.Builder(getActivity())
          .setTitle(R.string.mobile_data_warning_title)
          .setMessage(R.string.mobile_data_warning_body)
          .setPositiveButton(R.string.enable, this::enableMobileDataBackup)
          .setNegativeButton(R.string.skip, null)
          .create();
    }

    private void enableMobileDataBackup(DialogInterface dialog, int which) {
      // Only the Enable button writes this preference. Skip leaves it at whatever value it already
      // held; nothing here sets it to false.
      PreferenceKeys.AccountKeys.ACCOUNT_BACKUP_OVER_MOBILE_DATA.saveValue(true);
    }
  }

  /**
   * Asks the user to turn on the system-wide master sync setting.
   */
  public static class MasterSyncWarningDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      return new AlertDialog.Builder(getActivity())
          .setTitle(R.string.master_sync_warning_title)
          .setMessage(R.string.master_sync_warning_body)
          .setPositiveButton(R.string.enable, this::enableMasterSync)
          .setNegativeButton(R.string.nevermind, null)
          .create();
    }

    private void enableMasterSync(DialogInterface dialog, int which) {
      // This flag belongs to the device rather than to one account, so enabling it turns on
      // automatic sync for every account.
      ContentResolver.setMasterSyncAutomatically(true);
    }
  }

  /**
   * Offers to open the storage management screen.
   */
  public static class ManageStorageWarningDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      return new AlertDialog.Builder(getActivity())
          .setTitle(R.string.manage_storage_warning_title)
          .setMessage(R.string.manage_storage_warning_body)
          .setPositiveButton(R.string.manage, this::openStorageManager)
          .setNegativeButton(R.string.cancel, null)
          .create();
    }

    /**
     * Opens the screen that manages the lockers' storage.
     */
    private void openStorageManager(DialogInterface dialog, int which) {
      // Uses the hosting activity, so this must run while the fragment is attached.
      MissionControl.manageStorage(getActivity());
    }
  }

}
