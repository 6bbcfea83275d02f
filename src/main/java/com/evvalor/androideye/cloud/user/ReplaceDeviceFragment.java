/*
 * Lets the user pick a registered device to swap out for this one. Selecting a device unregisters
 * it on the IO scheduler. On the main thread, startReplace then registers the current device;
 * success shows a toast and closes the host. A failure in either step shows the same alert dialog.
 * Both chained requests are added to the inherited subscriptions.
 */
package com.evvalor.androideye.cloud.user;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.cloud.device.DeviceInformation;
import com.evvalor.androideye.cloud.device.DeviceRegistrationTasks;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.Dialogs;
import com.evvalor.utilities.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

public class ReplaceDeviceFragment extends DeviceListFragment {
    public static Intent createIntent(Context context) {
        return createLaunchIntent(context, ReplaceDeviceFragment.class,
                R.string.replace_device);
    }

    @Override
    protected void onDeviceSelected(DeviceInformation device) {
        // The callable's result is the DeviceInformation that startReplace receives as
        // unregisteredDevice.
        subscriptions.add(
                Async.fromCallable(
                        DeviceRegistrationTasks.unregisterTask(getActivity(), device),
                        Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::startReplace,
                                this::onReplaceError));
    }

    private void onReplaceError(Throwable throwable) {
        showReplaceFailedDialog();
    }

    public void startReplace(DeviceInformation unregisteredDevice) {
        // A null result from unregistering ends the flow with no registration, toast or error
        // dialog; a fragment with no activity is skipped the same way.
        if (unregisteredDevice != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Built from the activity, so it describes this device rather than the one just
                // removed.
                DeviceInformation currentDevice = new DeviceInformation(activity);
                // Register the current device to the account, which should complete the replace
                subscriptions.add(
                        Async.fromCallable(
                                DeviceRegistrationTasks.registerTask(activity, currentDevice),
                                Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(this::onReplaceSucceeded,
                                        this::onRegisterFailed));
            }
        }
    }

    private void onRegisterFailed(Throwable throwable) {
        showReplaceFailedDialog();
    }

    private void showReplaceFailedDialog() {
        FragmentActivity activity = getActivity();
        // The dialog needs a support fragment manager, so a host that is not an AppCompatActivity
        // gets no dialog.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = (AppCompatActivity) activity;
            Dialogs.AlertDialogFragment dialogFragment = Dialogs.AlertDialogFragment
                    .newInstance(getString(R.string.replacing_device_failed_title),
                            getString(R.string.replacing_device_failed_message));
            dialogFragment.show(compatActivity.getSupportFragmentManager(), null);
        }
    }

    public void onReplaceSucceeded(DeviceInformation result) {
        if (getActivity() != null) {
            ToastUtils.showShortResource(getActivity(), R.string.replacing_device_succeeded);
        }
        // Runs even when the activity is gone, so the host is finished whether or not the toast
        // was shown.
        finishHost();
    }
}
