/*
 * Shows the account's device card: the stored device name, a register or unregister action, a
 * count of registered devices, and a sales card linking to the plans page when no account info is
 * loaded. refresh reads the cached account info from AccountManager, sets the description by
 * subscription state and calls loadDeviceList. loadDeviceList fetches the registered devices and
 * hands them to onDeviceListLoaded. onDeviceListLoaded checks whether this device is in the list
 * and rewires the register button through updateRegisterButton. Both register and unregister
 * results end by reloading the list, so the count and the button follow the server's list.
 */
package com.evvalor.androideye.cloud.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvalor.androideye.cloud.auth.CloudAuthenticator;
import com.evvalor.androideye.cloud.device.DeviceInformation;
import com.evvalor.androideye.cloud.device.DeviceInformation.DeviceInformationList;
import com.evvalor.androideye.cloud.device.DeviceRegistrar;
import com.evvalor.androideye.cloud.device.DeviceService;
import com.evvalor.androideye.settings.DeviceSettings;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DeviceUtils;
import com.evvalor.utilities.Logger;
import com.evvalor.utilities.ScaleUnit;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.Toasts;
import com.evvalor.utilities.ViewFinder;
import com.evvalor.widget.CardViewActionButton;

import rx.android.schedulers.AndroidSchedulers;
import rx.f.j;
import rx.g.b;
import rx.h.a.a;

public class DevicesFragment extends Fragment
{
  private TextView deviceManagementDescription;
  private CardView deviceManagementCard;
  private CardView salesPitchCard;
  private CardViewActionButton deviceNameButton;
  private CardViewActionButton registerDeviceButton;
  private CardViewActionButton myDevicesButton;
  /**
   * Whether this device's id was in the last loaded list; saveDeviceName uses it to decide whether
   * to register again after a rename.
   */
  private boolean registered;
  /**
   * Snapshot taken from AccountManager in refresh; null switches the screen to the subscription
   * prompt and lets onRegisterClicked register without a limit check.
   */
  private AccountInfo accountInfo;
  /**
   * Register and unregister requests are added here; it is kept for the whole fragment lifetime
   * and dealt with in onDestroy, not with the view.
   */
  private final b subscriptions = new b();
  /**
   * Created fresh in each onCreateView and set back to null in onDestroyView, so the account-info
   * observer lives only as long as the view.
   */
  private b viewSubscriptions;
  /**
   * Seeded from account info in refresh and overwritten by the loaded list size; onRegisterClicked
   * compares it with the device limit.
   */
  private int registeredDeviceCount = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = inflater.inflate(R.layout.device_registration, container, false);

    deviceManagementCard = (CardView)root.findViewById(R.id.deviceManagementCard);
    salesPitchCard = (CardView)root.findViewById(R.id.deviceSalesPitchCard);

    deviceNameButton = (CardViewActionButton)root.findViewById(R.id.deviceNameButton);
    // The title shows the stored device name; saveDeviceName rewrites it after a change.
    deviceNameButton.titleView.setText(getString(R.string.account_device_name, DeviceSettings.DEVICE_NAME.get()));
    deviceNameButton.setOnClickListener((v) -> showDeviceNameDialog(v));

    registerDeviceButton = (CardViewActionButton)root.findViewById(R.id.registerDeviceButton);
    // Starts in register mode; updateRegisterButton swaps this listener once a loaded list shows
    // the device as registered.
    registerDeviceButton.setOnClickListener((v) -> onRegisterClicked());

    myDevicesButton = (CardViewActionButton)root.findViewById(R.id.myDevicesButton);
    myDevicesButton.setOnClickListener((v) -> openManageDevices(v));

    deviceManagementDescription = (TextView)ViewFinder.find(root, R.id.deviceManagementDescription);

    CardViewActionButton learnMoreButton = (CardViewActionButton)root.findViewById(R.id.learnMoreButton);
    learnMoreButton.setOnClickListener((v)-> openPlans(v));
    
    // Runs only after every view is bound, since it writes the description and toggles the card
    // and spinner visibility.
    refresh();
    
    // The auto-register flag is removed before acting, so a recreated view does not register a
    // second time.
    if(BundleUtils.get(getArguments(), "com.evvalor.androideye.cloud.user.DevicesFragment.EXTRA_AUTO_REGISTER", false))
    {
      getArguments().remove("com.evvalor.androideye.cloud.user.DevicesFragment.EXTRA_AUTO_REGISTER");
      onRegisterClicked();
    }
    
    viewSubscriptions = new b();
    // Each account-info update reruns refresh on the main thread; errors from the stream are
    // ignored.
    viewSubscriptions.a(AccountManager.getInstance().observeAccountInfo(AndroidSchedulers.mainThread())
        .d()
        .a(account -> refresh(), e -> { }));

    return root;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Rereads the account info cached by AccountManager, which may have changed while the fragment
    // was paused.
    refresh();
  }
  
  @Override
  public void onDestroyView()
  {
    // The null check covers a call without a prior onCreateView, and the reset to null keeps a
    // second call from reaching the old set.
    if (viewSubscriptions != null)
    {
      viewSubscriptions.a();
      viewSubscriptions = null;
    }
    super.onDestroyView();
  }

  @Override
  public void onDestroy()
  {
    subscriptions.a();
    super.onDestroy();
  }

  private void refresh()
  {
    accountInfo = AccountManager.getInstance().getAccountInfo();
    // A null account keeps the previous registeredDeviceCount.
    if (accountInfo != null)
    {
      registeredDeviceCount = accountInfo.getRegisteredDeviceCount();
    }

    deviceManagementDescription.setText(
        AccountManager.getInstance().isSubscribed()
        ? R.string.account_device_description_subscribed
            : R.string.account_device_description_not_subscribed);

    // loadDeviceList also picks which card is visible, so refresh relies on it for the layout as
    // well as the data.
    loadDeviceList();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser)
  {
    super.setUserVisibleHint(isVisibleToUser);
    // The hint can arrive before the fragment is attached; isAdded keeps the reload and the
    // account refresh from running then.
    if (isVisibleToUser && isAdded())
    {
      loadDeviceList();
      AccountManager.getInstance().refreshAccountInfo(getActivity());
    }
  }

  /**
   * Replaces the click listener, not just the title, so a tap matches the label: registered leads
   * to unregisterDevice, otherwise to onRegisterClicked and its limit check.
   */
  private void updateRegisterButton(boolean registered)
  {
    if (registered)
    {
      registerDeviceButton.setOnClickListener((v) -> unregisterDevice(v));
      registerDeviceButton.titleView.setText(R.string.account_unregister_device);
    }
    else
    {
      registerDeviceButton.setOnClickListener((v) -> onRegisterClicked());
      registerDeviceButton.titleView.setText(R.string.account_register_device);
    }
  }

  /**
   * Receives the fetched list, or null after a load error; null only hides the spinner and leaves
   * the count, title and button as they were.
   */
  public void onDeviceListLoaded(DeviceInformationList devices)
  {
    FragmentActivity activity = getActivity();
    // A result that arrives after the fragment is detached is dropped.
    if (activity != null)
    {
      myDevicesButton.progressView.setVisibility(View.GONE);

      if (devices != null)
      {
        registeredDeviceCount = devices.size();
        myDevicesButton.titleView.setText(activity.getString(R.string.account_device_my_devices_format, devices.size()));
        // Membership is decided by this device's id in the server list, not by the local
        // registered flag.
        registered = devices.containsDevice(DeviceUtils.getDeviceId(activity));
        updateRegisterButton(registered);
      }
    }
  }

  /**
   * Without account info no request is made and the sales card is shown; otherwise the management
   * card is shown and the list is fetched with a CloudAuthenticator built on the application
   * context.
   */
  private void loadDeviceList()
  {
    myDevicesButton.progressView.setVisibility(View.VISIBLE);
    if (accountInfo != null)
    {
      showDeviceListLoading();
      FragmentActivity activity = getActivity();
      if (activity != null)
      {
        // The callbacks are tied to AndroidSchedulers.mainThread() because onDeviceListLoaded
        // touches views; a failure is logged and passed on as null so the spinner still stops.
        a.a(() -> DeviceService.getRegisteredDevices(new CloudAuthenticator(activity.getApplicationContext())), j.e())
        .a(AndroidSchedulers.mainThread())
        .a(this::onDeviceListLoaded, (e) -> {
          Logger.e(this, e, "Failed to get device list");
          onDeviceListLoaded(null);
        });
      }
    }
    else
    {
      showSubscriptionPrompt();
    }
  }

  /**
   * Sends this device's DeviceInformation through DeviceRegistrar; the outcome goes to
   * onRegistrationResult, with null for a failure. saveDeviceName also calls this to push a new
   * name while the device is registered.
   */
  private void registerDevice()
  {
    registerDeviceButton.progressView.setVisibility(View.VISIBLE);
    subscriptions.a(a.a(DeviceRegistrar.registerTask(getActivity(), new DeviceInformation(getActivity())), j.e())
        .a(AndroidSchedulers.mainThread())
        .a((dev) -> onRegistrationResult(dev), (e) -> {
          Logger.e(DevicesFragment.class, e, "Registering device failed");
          onRegistrationResult(null);
        }));
  }

  private void showDeviceNameDialog(View v)
  {
    FragmentActivity activity = getActivity();
    if (activity != null)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(R.string.account_device_name_title);
      builder.setMessage(R.string.account_device_name_message);
      
      final EditText input = new EditText(activity);
      input.setText(DeviceSettings.DEVICE_NAME.get());
      // The hint shows the default name, which saveDeviceName also falls back to when the field is
      // left empty.
      input.setHint(DeviceSettings.DEVICE_NAME.getDefault());
      input.setPadding(ScaleUnit.DP.toPixels(activity, 16),
          ScaleUnit.DP.toPixels(activity, 8),
          ScaleUnit.DP.toPixels(activity, 16),
          ScaleUnit.DP.toPixels(activity, 8));
      // Puts the cursor after the current name so typing appends to it.
      input.setSelection(DeviceSettings.DEVICE_NAME.get().length());
      builder.setView(input);

      builder.setPositiveButton(R.string.ok, (di, i) -> saveDeviceName(input));
      builder.setNegativeButton(R.string.cancel, null);

      builder.show();
    }
  }

  private void saveDeviceName(final EditText input)
  {
    Activity activity = getActivity();
    if (activity != null)
    {
      String name = input.getText().toString();
      // An empty entry restores the default, e.g. clearing the field and pressing OK saves
      // getDefault().
      if (StringUtils.isEmpty(name))
      {
        name = DeviceSettings.DEVICE_NAME.getDefault();
      }

      // An unchanged name skips both the save and the network call.
      if (!DeviceSettings.DEVICE_NAME.get().equals(name))
      {
        DeviceSettings.DEVICE_NAME.set(name);
        deviceNameButton.titleView.setText(activity.getString(R.string.account_device_name, DeviceSettings.DEVICE_NAME.get()));
        // A registered device is registered again so the server gets the new name; an unregistered
        // one only stores it locally.
        if (registered)
        {
          registerDevice();
        }
      }
    }
  }

  private void onRegisterClicked()
  {
    // Without account info or a device limit the limit is unknown, so registration is tried
    // anyway. At or over the limit the user is offered to replace a device instead, e.g. limit 3
    // with 3 registered opens the dialog.
    if (accountInfo == null || accountInfo.devices == null || accountInfo.devices.limit == null
        || registeredDeviceCount < accountInfo.devices.limit)
    {
      registerDevice();
    }
    else if (registeredDeviceCount >= accountInfo.devices.limit)
    {
      FragmentActivity activity = getActivity();
      if (activity != null)
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.devices_too_many_title);
        builder.setMessage(R.string.devices_too_many_message);
        builder.setPositiveButton(R.string.replace_device, (di, i) -> replaceRegisteredDevice(di, i));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
      }
    }
  }

  /**
   * Opens ReplaceRegisteredDeviceFragment, where the user picks a registered device to give up for
   * this one.
   */
  private void replaceRegisteredDevice(DialogInterface di, int i)
  {
    Activity activity = getActivity();
    if (activity != null)
    {
      activity.startActivity(ReplaceRegisteredDeviceFragment.newIntent(activity));
    }
  }

  /**
   * Mirrors registerDevice: it sends this device's information to the unregister task and routes
   * the outcome to onUnregistrationResult.
   */
  private void unregisterDevice(View v)
  {
    registerDeviceButton.progressView.setVisibility(View.VISIBLE);
    subscriptions.a(a.a(DeviceRegistrar.unregisterTask(getActivity(), new DeviceInformation(getActivity())), j.e())
        .a(AndroidSchedulers.mainThread())
        .a((dev) -> onUnregistrationResult(dev), (e) -> {
          Logger.e(DevicesFragment.class, e, "Unregistering device failed");
          onUnregistrationResult(null);
        }));
  }

  /**
   * Null means the request failed and brings up an error dialog; in either case the spinner stops
   * and the list reloads, so the count and button follow the server.
   */
  private void onRegistrationResult(DeviceInformation device)
  {
    Activity activity = getActivity();
    if (activity != null)
    {
      if (device == null)
      {
        new AlertDialog.Builder(activity)
            .setTitle(R.string.device_registration_failed_title)
            .setMessage(R.string.device_registration_failed_message)
            .setPositiveButton(R.string.ok, null)
            .show();
      }
      else
      {
        Logger.d(DevicesFragment.class, "Registering device successful");
        // Flips the button at once; the reload then confirms membership in onDeviceListLoaded.
        updateRegisterButton(true);
        Toasts.show(activity, activity.getString(R.string.device_registered));
      }

      registerDeviceButton.progressView.setVisibility(View.GONE);
      loadDeviceList();
    }
  }

  /**
   * Same flow as onRegistrationResult, with the button switched back to register on success.
   */
  private void onUnregistrationResult(DeviceInformation device)
  {
    Activity activity = getActivity();
    if (activity != null)
    {
      if (device == null)
      {
        new AlertDialog.Builder(activity)
            .setTitle(R.string.device_unregistration_failed_title)
            .setMessage(R.string.device_unregistration_failed_message)
            .setPositiveButton(R.string.ok, null)
            .show();
      }
      else
      {
        Logger.d(DevicesFragment.class, "Unregistering device successful");
        updateRegisterButton(false);
        Toasts.show(activity, activity.getString(R.string.device_unregistered));
      }
      registerDeviceButton.progressView.setVisibility(View.GONE);
      loadDeviceList();
    }
  }

  /**
   * Only chooses the management card over the sales card; the spinner itself is shown by
   * loadDeviceList.
   */
  private void showDeviceListLoading()
  {
    deviceManagementCard.setVisibility(View.VISIBLE);
    salesPitchCard.setVisibility(View.GONE);
  }

  /**
   * Stops both spinners and swaps in the sales card, whose learn-more button opens the plans page.
   */
  private void showSubscriptionPrompt()
  {
    myDevicesButton.progressView.setVisibility(View.GONE);
    registerDeviceButton.progressView.setVisibility(View.GONE);
    deviceManagementCard.setVisibility(View.GONE);
    salesPitchCard.setVisibility(View.VISIBLE);
  }

  private void openPlans(View v)
  {
    FragmentActivity activity = getActivity();
    if (activity != null)
    {
      // The plans address comes from a string resource and opens in whichever app handles
      // ACTION_VIEW.
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.subscription_plans_url))));
    }
  }

  private void openManageDevices(View v)
  {
    Activity activity = getActivity();
    if (activity != null)
    {
      activity.startActivity(ManageDevicesFragment.newIntent(activity));
    }
  }
}
