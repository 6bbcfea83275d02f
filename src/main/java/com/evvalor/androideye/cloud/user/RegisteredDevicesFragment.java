/*
 * Lists the account's registered devices through DeviceListFragment and unregisters the one the
 * user taps. The unregister call runs on an IO thread while that row shows a spinner in place of
 * its unregister controls. On success the item is removed, a toast names it and the list is
 * reloaded. On failure the row's controls come back and an error toast is shown. The adapter
 * resets each row's state in getView, because recycled views could otherwise keep a spinner from
 * an earlier item.
 */
package com.evvalor.androideye.cloud.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.cloud.device.DeviceInformation;
import com.evvalor.androideye.cloud.device.DeviceRegistrationTasks;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.ViewUtils2;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

/**
 * Lists the devices registered by the user and lets them unregister one.
 *
 */
public class RegisteredDevicesFragment extends DeviceListFragment
{
    public static Intent createIntent(Context context)
    {
        return createLaunchIntent(context, RegisteredDevicesFragment.class, R.string.device_registered_title);
    }

    private void setUnregistering(DeviceInformation item, boolean unregistering)
    {
        // Every adapter position is scanned and compared by equals, so each row whose item matches
        // gets its spinner and controls toggled.
        for (int i = 0; i < adapter.getCount(); ++i)
        {
            DeviceInformation coachsEyeDevice = adapter.getItem(i);
            if (coachsEyeDevice != null && coachsEyeDevice.equals(item))
            {
                View child = getChildViewAt(i);
                ViewUtils2.setChildVisibility(child, R.id.unregisteringProgress, unregistering ? View.VISIBLE : View.INVISIBLE);
                ViewUtils2.setChildVisibility(child, R.id.unregisterLayout, unregistering ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDeviceSelected(DeviceInformation item)
    {
        setUnregistering(item, true);
        // The task result is delivered on the main thread, and the same item is passed to both
        // callbacks so they can find its row.
        subscriptions.add(Async.fromCallable(
                DeviceRegistrationTasks.unregisterTask(getActivity(), item), Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onUnregisterSucceeded(item, result),
                        e -> onUnregisterFailed(item, e)));
    }

    private void onUnregisterSucceeded(DeviceInformation item, DeviceInformation result)
    {
        // The item is dropped from the adapter at once, and loadDevices then refreshes the list
        // from its source.
        adapter.remove(item);
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            ToastUtils.showLongFormatted(activity, getString(R.string.device_unregister_succeeded), item.description);
        }
        DebugLogger.logDebugIfEnabled(DeviceListFragment.class, "Unregistered device %s!", item.deviceId);
        loadDevices();
    }

    private void onUnregisterFailed(DeviceInformation item, Throwable e)
    {
        DebugLogger.logErrorWithThrowable(DeviceListFragment.class, e, "Unregistering %s device failed", item.deviceId);
        // Restores the unregister controls and hides the spinner for that row.
        setUnregistering(item, false);
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            ToastUtils.showLongFormatted(activity, getString(R.string.device_unregister_failed), item.description);
        }
    }

    @Override
    protected DeviceAdapter createAdapter(Context context, List<DeviceInformation> registeredDevices)
    {
        return new DeviceAdapter(context, registeredDevices)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Every row, fresh or recycled, is reset here.
                View v = super.getView(position, convertView, parent);
                // Every row, fresh or recycled, starts with the unregister layout visible and
                // the spinner hidden.
                ViewUtils2.setChildVisibility(v, R.id.unregisteringProgress, View.INVISIBLE);
                ViewUtils2.setChildVisibility(v, R.id.unregisterLayout, View.VISIBLE);
                return v;
            }
        };
    }
}
