/*
 * Screen for managing this device's cloud registration: renaming the device, registering or
 * unregistering it, opening the registered-devices list, and showing a sales card when there is no
 * account. refreshAccount reads account info from the AccountSession singleton when the view is
 * created, on resume and on each distinct account emission, then calls updateViews. updateViews
 * either fetches the device list on the io scheduler or shows the no-account card. The list result
 * sets registeredDeviceCount and registered, and switches the register button between its register
 * and unregister handlers. Register and unregister tasks run on io, then return to the main
 * thread, where the result handlers show a dialog on failure and fetch the list again.
 */
package com.evvalor.androideye.cloud.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.device.DeviceInformation;
import com.evvalor.androideye.cloud.device.DeviceRegistrationClient;
import com.evvalor.androideye.cloud.device.DeviceRegistrationTasks;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.DeviceUtils;
import com.evvalor.utilities.ScaleUnit;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.widget.CardViewActionButton;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.util.async.Async;

public class DeviceRegistrationFragment extends Fragment
{
    private CardViewActionButton deviceNameButton;
    private CardViewActionButton registerButton;
    private CardViewActionButton myDevicesButton;
    private CardView manageCard;
    private CardView salesPitchCard;
    /**
     * True when the last list that loaded contains this device's id; saveDeviceName uses it to
     * decide whether to register again after a rename.
     */
    private boolean registered;
    private AccountInfo accountInfo;
    /**
     * Holds the register and unregister subscriptions for the fragment's whole lifetime; it is
     * unsubscribed in onDestroy.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * The account stream is tied to the view's lifetime: it is created in onCreateView and
     * released in onDestroyView.
     */
    private Subscription accountSubscription;

    /**
     * Taken first from the account info and then replaced by the size of the fetched list;
     * startRegistration compares it with the account's device limit.
     */
    private int registeredDeviceCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.device_registration, container, false);
        manageCard = (CardView) view.findViewById(R.id.deviceManagementCard);
        salesPitchCard = (CardView) view.findViewById(R.id.deviceSalesPitchCard);

        deviceNameButton = (CardViewActionButton) view.findViewById(R.id.deviceNameButton);
        // The label shows the saved device name placed into the account_device_name format string.
        deviceNameButton.textView.setText(getString(R.string.account_device_name,
                PreferenceKeys.AccountKeys.DEVICE_NAME.loadValue()));
        deviceNameButton.setOnClickListener(this::onDeviceNameClick);

        registerButton = (CardViewActionButton) view.findViewById(R.id.registerDeviceButton);
        // This first listener lasts only until a list loads; after that updateRegisterButton
        // replaces it with the register or unregister handler.
        registerButton.setOnClickListener(this::onRegisterClick);

        myDevicesButton = (CardViewActionButton) view.findViewById(R.id.myDevicesButton);
        myDevicesButton.setOnClickListener(this::onMyDevicesClick);

        CardViewActionButton moreButton = (CardViewActionButton) view.findViewById(R.id.learnMoreButton);
        moreButton.setOnClickListener(this::onLearnMoreClick);

        // The account is refreshed before any auto-registration, so startRegistration checks the
        // device limit against current account info and count.
        refreshAccount();

        Bundle arguments = getArguments();
        // The auto-register flag is removed once it has been used, so recreating the view from the
        // same arguments does not start registration again.
        if (BundleUtils.getBoolean(arguments,
                "com.evvalor.androideye.cloud.user.DevicesFragment.EXTRA_AUTO_REGISTER", false))
        {
            arguments.remove("com.evvalor.androideye.cloud.user.DevicesFragment.EXTRA_AUTO_REGISTER");
            startRegistration();
        }

        // distinctUntilChanged skips an emission equal to the previous one, so identical account
        // info does not trigger another refresh and list fetch.
        accountSubscription = AccountSession.getInstance()
                .observeAccountInfo(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe(this::onAccountChanged, e -> ignoreError(e));

        return view;
    }

    private void onRegisterClick(View view)
    {
        startRegistration();
    }

    private void onAccountChanged(AccountInfo info)
    {
        refreshAccount();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshAccount();
    }

    @Override
    public void onDestroyView()
    {
        // Unsubscribing and nulling the field together mean the next onCreateView starts with a
        // new subscription and an old one is never released twice.
        if (accountSubscription != null)
        {
            accountSubscription.unsubscribe();
            accountSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    private void refreshAccount()
    {
        // accountInfo may be null; the count then keeps its earlier value, and updateViews shows
        // the no-account card.
        accountInfo = AccountSession.getInstance().getAccountInfo();
        if (accountInfo != null)
        {
            registeredDeviceCount = accountInfo.getRegisteredDeviceCount();
        }
        updateViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded guards against calls made while the fragment is not attached, when the views and
        // the activity are not available.
        if (isVisibleToUser && isAdded())
        {
            updateViews();
            AccountSession.getInstance().refreshAccountInfo(getActivity());
        }
    }

    /**
     * Runs on the main thread. Nothing changes while detached. A null result hides the spinner but
     * leaves the count, the label and the register button as they were.
     */
    public void onDevicesLoaded(DeviceInformation.DeviceInformationList results)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            myDevicesButton.progressView.setVisibility(View.GONE);
            if (results != null)
            {
                registeredDeviceCount = results.size();
                myDevicesButton.textView.setText(
                        activity.getString(
                                R.string.account_device_my_devices_format, results.size())
                );
                // Registration is decided by whether the server's list includes the id DeviceUtils
                // gives for this device.
                registered = results.containsDeviceId(DeviceUtils.getDeviceId(activity));
                updateRegisterButton(registered);
            }
        }
    }

    /**
     * Swapping the listener replaces the previous one, so the button always runs exactly one of
     * the two actions.
     */
    private void updateRegisterButton(boolean isRegistered)
    {
        if (isRegistered)
        {
            registerButton.setOnClickListener(this::onUnregisterClick);
            registerButton.textView.setText(R.string.account_unregister_device);
        }
        else
        {
            registerButton.setOnClickListener(this::onAddDeviceClick);
            registerButton.textView.setText(R.string.account_register_device);
        }
    }

    private void onAddDeviceClick(View v)
    {
        startRegistration();
    }

    /**
     * The list spinner is turned on first; it is turned off by onDevicesLoaded or, when there is
     * no account, by showNoDevicesCard.
     */
    private void updateViews()
    {
        myDevicesButton.progressView.setVisibility(View.VISIBLE);

        if (accountInfo != null)
        {
            showRegisteredCard();
            if (getActivity() != null)
            {
                Async.fromCallable(() -> fetchDevices(), Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onDevicesLoaded,
                                this::onDeviceListError);
            }
        }
        else
        {
            showNoDevicesCard();
        }
    }

    private static DeviceInformation.DeviceInformationList fetchDevices()
            throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException
    {
        return DeviceRegistrationClient.listDevices(AndroidEyeApplication.getAuthenticator());
    }

    private void onDeviceListError(Throwable e)
    {
        DebugLogger.logErrorWithThrowable(DeviceRegistrationFragment.this, e, "Failed to get device list");
        onDevicesLoaded((DeviceInformation.DeviceInformationList) null);
    }

    /**
     * The same task serves a first registration and a re-registration after a rename. A null
     * result or an error ends in the failure dialog.
     */
    private void registerDevice()
    {
        registerButton.progressView.setVisibility(View.VISIBLE);
        subscriptions.add(Async.fromCallable(DeviceRegistrationTasks.registerTask(getActivity(),
                        new DeviceInformation(getActivity())), Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((DeviceInformation result) -> onRegistrationResult(result),
                        e -> onRegisterError(e)));
    }

    private void onRegisterError(Throwable error)
    {
        DebugLogger.logErrorWithThrowable(DeviceRegistrationFragment.class, error, "Registering device failed");
        // Passing null shows the failure dialog and hides the button spinner through the shared
        // result path.
        onRegistrationResult((DeviceInformation) null);
    }

    /**
     * The input is filled with the current name, hinted with the default, and padded 16dp
     * horizontally and 8dp vertically, converted to pixels for this screen. The cursor is placed
     * at the end of the text.
     */
    private void onDeviceNameClick(View v)
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.account_device_name_title);
            builder.setMessage(R.string.account_device_name_message);

            EditText input = new EditText(activity);
            input.setText(PreferenceKeys.AccountKeys.DEVICE_NAME.loadValue());
            input.setHint(PreferenceKeys.AccountKeys.DEVICE_NAME.getDefaultValue());
            input.setPadding(ScaleUnit.DP.toPixels(activity, 16),
                    ScaleUnit.DP.toPixels(activity, 8),
                    ScaleUnit.DP.toPixels(activity, 16),
                    ScaleUnit.DP.toPixels(activity, 8));
            input.setSelection(PreferenceKeys.AccountKeys.DEVICE_NAME.loadValue().length());
            builder.setView(input);

            builder.setPositiveButton(R.string.ok, (dialog, which) -> onDeviceNameEntered(input, dialog, which));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    private void onDeviceNameEntered(EditText input, DialogInterface dialog, int which)
    {
        saveDeviceName(input);
    }

    private void saveDeviceName(EditText input)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            // Blank input falls back to the default name. A name equal to the saved one changes
            // nothing, not even a registration. For example, with saved "Tablet" and input "  ",
            // the default is used, and it is saved only if it differs from "Tablet".
            String deviceName = input.getText().toString();
            if (StringUtils.isBlank(deviceName))
                deviceName = PreferenceKeys.AccountKeys.DEVICE_NAME.getDefaultValue();

            if (!PreferenceKeys.AccountKeys.DEVICE_NAME.loadValue().equals(deviceName))
            {
                PreferenceKeys.AccountKeys.DEVICE_NAME.saveValue(deviceName);
                deviceNameButton.textView.setText(activity.getString(R.string.account_device_name,
                        PreferenceKeys.AccountKeys.DEVICE_NAME.loadValue()));
                // Registering again sends the new name to the server; registered reflects only the
                // last successful list load.
                if (registered)
                    registerDevice();
            }
        }
    }

    private void startRegistration()
    {
        // Without account info or a device limit, registration goes ahead with no limit check. At
        // or over the limit, the user is offered a replacement instead. For example, with a limit
        // of 3 and 3 registered, the dialog is shown.
        if (accountInfo == null || accountInfo.devices == null || accountInfo.devices.limit == null
                || registeredDeviceCount < accountInfo.devices.limit)
        {
            registerDevice();
        }
        else if (registeredDeviceCount >= accountInfo.devices.limit)
        {
            // Reached only when a limit exists and the count is at or above it; with no activity
            // attached nothing happens.
            FragmentActivity activity = getActivity();
            if (activity != null)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.devices_too_many_title);
                builder.setMessage(R.string.devices_too_many_message);
                // The positive button opens the replace-device screen; cancel just closes the
                // dialog.
                builder.setPositiveButton(R.string.replace_device, this::onReplaceConfirmed);
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        }
    }

    private void onReplaceConfirmed(DialogInterface dialog, int which)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            activity.startActivity(ReplaceDeviceFragment.createIntent(activity));
        }
    }

    private void onUnregisterClick(View v)
    {
        // Mirrors registerDevice, with the unregister task and its own result and error handlers.
        registerButton.progressView.setVisibility(View.VISIBLE);
        subscriptions.add(Async.fromCallable(DeviceRegistrationTasks.unregisterTask(getActivity(),
                        new DeviceInformation(getActivity())), Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((DeviceInformation result) -> onUnregistrationResult(result),
                        e -> onUnregisterError(e)));
    }

    private void onUnregisterError(Throwable error)
    {
        DebugLogger.logErrorWithThrowable(DeviceRegistrationFragment.class, error, "Unregistering device failed");
        onUnregistrationResult((DeviceInformation) null);
    }

    private void showRegisteredCard()
    {
        manageCard.setVisibility(View.VISIBLE);
        salesPitchCard.setVisibility(View.GONE);
    }

    /**
     * Both spinners are hidden here because no fetch will run to hide them.
     */
    private void showNoDevicesCard()
    {
        myDevicesButton.progressView.setVisibility(View.GONE);
        registerButton.progressView.setVisibility(View.GONE);
        manageCard.setVisibility(View.GONE);
        salesPitchCard.setVisibility(View.VISIBLE);
    }

    private void onLearnMoreClick(View view)
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.subscription_plans_url))));
    }

    /**
     * Does nothing while detached. On success the button switches to unregister at once, and
     * updateViews then fetches the list again to refresh the count and the registered flag.
     */
    private void onRegistrationResult(DeviceInformation deviceCreated)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            if (deviceCreated == null)
            {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.device_registration_failed_title)
                        .setMessage(R.string.device_registration_failed_message)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
            else
            {
                DebugLogger.logDebugIfEnabled(DeviceRegistrationFragment.class,
                        "Registering device successful");
                updateRegisterButton(true);
                ToastUtils.showShort(activity, activity.getString(R.string.device_registered));
            }

            registerButton.progressView.setVisibility(View.GONE);
            updateViews();
        }
    }

    /**
     * Same flow as onRegistrationResult: on success the button switches back to register before
     * the list is fetched again.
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
                DebugLogger.logDebugIfEnabled(DeviceRegistrationFragment.class,
                        "Unregistering device successful");
                updateRegisterButton(false);
                ToastUtils.showShort(activity, activity.getString(R.string.device_unregistered));
            }

            registerButton.progressView.setVisibility(View.GONE);
            updateViews();
        }
    }

    private void onMyDevicesClick(View v)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            activity.startActivity(RegisteredDevicesFragment.createIntent(activity));
        }
    }

    /**
     * Errors from the account stream are dropped. An Rx stream ends after onError, so account
     * changes after an error are not observed.
     */
    private static void ignoreError(Throwable e)
    {
    }
}
