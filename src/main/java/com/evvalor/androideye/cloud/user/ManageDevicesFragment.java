/*
 * Lists the account's registered devices through DeviceListFragment and unregisters a device when
 * its row is tapped. onDeviceClicked marks the matching row busy with setUnregistering and sends
 * the unregister request. On success it removes the device from the adapter and reloads the list.
 * On failure it restores the row and shows a toast. The adapter override resets each row's
 * controls so a recycled row starts idle.
 */
package com.evvalor.androideye.cloud.user;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.evvalor.androideye.cloud.device.DeviceInformation;
import com.evvalor.androideye.cloud.device.DeviceRegistrar;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.Logger;
import com.evvalor.utilities.Toasts;
import com.evvalor.utilities.ViewFinder;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.f.j;
import rx.h.a.a;

public class ManageDevicesFragment extends DeviceListFragment
{
  public static Intent newIntent(Context context)
  {
    return newActivityIntent(context, ManageDevicesFragment.class, R.string.device_registered_title);
  }

  /**
   * Scans the adapter for entries equal to device by DeviceInformation.equals and swaps the
   * spinner and the unregister control in each matching row's view.
   */
  private void setUnregistering(DeviceInformation device, boolean unregistering)
  {
    for (int i = 0; i < adapter.getCount(); i++)
    {
      DeviceInformation current = adapter.getItem(i);
      if (current != null && current.equals(device))
      {
        View view = getChildViewAt(i);
        ViewFinder.setVisibility(view, R.id.unregisteringProgress, unregistering ? View.VISIBLE : View.INVISIBLE);
        ViewFinder.setVisibility(view, R.id.unregisterLayout, unregistering ? View.INVISIBLE : View.VISIBLE);
      }
    }
  }

  @Override
  protected void onDeviceClicked(DeviceInformation device)
  {
    setUnregistering(device, true);
    subscriptions.a(a.a(DeviceRegistrar.unregisterTask(getActivity(), device), j.e())
        .a(AndroidSchedulers.mainThread())
        .a((dev) -> {
          // The device is dropped from the adapter and then loadDevices reloads the list; the
          // toast names the device by its description.
          adapter.remove(device);
          FragmentActivity activity = getActivity();
          if (activity != null)
          {
            Toasts.showFormat(activity, getString(R.string.device_unregister_succeeded), device.description);
          }
          Logger.d(DeviceListFragment.class, "Unregistered device %s!", device.deviceId);
          loadDevices();
        }, e -> {
          Logger.e(DeviceListFragment.class, e, "Unregistering %s device failed", device.deviceId);
          // Only the failure path restores the row, since on success the row is removed.
          setUnregistering(device, false);
          FragmentActivity activity = getActivity();
          if (activity != null)
          {
            Toasts.showFormat(activity, getString(R.string.device_unregister_failed), device.description);
          }
        }));
  }

  @Override
  protected DeviceListAdapter createAdapter(Context context, List<DeviceInformation> data)
  {
    return new DeviceListAdapter(context, data)
    {
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        View view = super.getView(position, convertView, parent);
        // Every row, fresh or recycled, gets the unregister control made visible and the spinner
        // hidden, so a recycled row does not keep what setUnregistering gave another device.
        ViewFinder.setVisibility(view, R.id.unregisteringProgress, View.INVISIBLE);
        ViewFinder.setVisibility(view, R.id.unregisterLayout, View.VISIBLE);
        return view;
      }
    };
  }
}
