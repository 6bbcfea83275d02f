/*
 * Confirms a full refresh of the current locker's cached data before forcing a resync. Only the
 * positive button reaches onClick; the negative button has no listener and just closes the dialog.
 * When a current user id is stored, the locker's sync time is reset, a toast confirms it and a
 * full backup sync is requested. Otherwise only a different toast is shown.
 */
package com.evvalor.androideye.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.evvalor.androideye.LockerUpdater;
import com.evvalor.androideye.cloud.locker.backup.BackupAdapter;
import com.evvalor.androideye.cloud.locker.backup.SyncType;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ToastUtils;

public class ConfirmRefreshDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.locker_refresh_confirmation))
                .setMessage(R.string.confirm_locker_refresh_description)
                .setPositiveButton(R.string.locker_refresh_confirmation, this)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            // When no current user id is stored, nothing is reset or synced and only the no-user
            // toast appears.
            if (RecordingStore.getCurrentUserTechSmithId() != null)
            {
                // The locker's stored sync time is overwritten with -1 first, and the toast and
                // the FULL sync request follow it in that order.
                LockerUpdater.update(RecordingStore.getLockerId(), activeLocker ->
                        activeLocker.updateSyncTime(-1L));
                ToastUtils.showShortResource(getActivity(), R.string.preference_toast_locker_cache_cleared);
                BackupAdapter.requestSync(getActivity(), SyncType.FULL);
            }
            else
            {
                ToastUtils.showShortResource(getActivity(), R.string.preference_toast_locker_cache_cleared_no_user);
            }
        }
    }


}
