/*
 * Lists registered devices so the user can pick one to drop in favour of this device. A tap
 * unregisters the picked device, and replaceDevice then registers this device. onReplaceRegistered
 * shows a toast and finishes the activity. A failure at either step shows an error dialog through
 * ActivityFinishingDialogFragment.
 */
package com.evvalor.androideye.cloud.user;

import android.content.Context;
import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.cloud.device.DeviceInformation;
import com.evvalor.androideye.cloud.device.DeviceRegistrar;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.Dialogs.ActivityFinishingDialogFragment;
import com.evvalor.utilities.Toasts;

import rx.android.schedulers.AndroidSchedulers;
import rx.f.j;
import rx.h.a.a;

public class ReplaceRegisteredDeviceFragment extends DeviceListFragment
{
  public static Intent newIntent(Context context)
  {
    return newActivityIntent(context, ReplaceRegisteredDeviceFragment.class, R.string.replace_device);
  }

  @Override
  protected void onDeviceClicked(DeviceInformation device)
  {
    // The picked device is unregistered first; only its successful result leads on to registering
    // this device in replaceDevice.
    subscriptions.a(a.a(DeviceRegistrar.unregisterTask(getActivity(), device), j.e())
        .a(AndroidSchedulers.mainThread())
        .a(this::replaceDevice, (e) -> {
          showReplaceFailure();
        }));
  }

  public void replaceDevice(DeviceInformation unregister)
  {
    // A null result from the unregister task stops here, with no message and no registration.
    if (unregister != null)
    {
      FragmentActivity activity = getActivity();
      if (activity != null)
      {
        DeviceInformation register = new DeviceInformation(activity);
        subscriptions.a(a.a(DeviceRegistrar.registerTask(activity, register), j.e())
            .a(AndroidSchedulers.mainThread())
            .a(this::onReplaceRegistered, (e) -> {
              showReplaceFailure();
            }));
      }
    }
  }

  private void showReplaceFailure()
  {
    FragmentActivity mActivity = getActivity();
    // The dialog needs a support fragment manager, so without an AppCompatActivity, including when
    // the fragment is detached, nothing is shown.
    if (mActivity instanceof AppCompatActivity)
    {
      final AppCompatActivity activity = (AppCompatActivity)mActivity;
      ActivityFinishingDialogFragment errorFragment = ActivityFinishingDialogFragment.newInstance(
          getString(R.string.replacing_device_failed_title),
          getString(R.string.replacing_device_failed_message)
      );
      errorFragment.show(activity.getSupportFragmentManager(), null);
    }
  }

  public void onReplaceRegistered(DeviceInformation registeredDevice)
  {
    if (getActivity() != null)
    {
      Toasts.showResource(getActivity(), R.string.replacing_device_succeeded);
    }
    // The activity is finished whether or not the toast could be shown.
    finishActivity();
  }
}
