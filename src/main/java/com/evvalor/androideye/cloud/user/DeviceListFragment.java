/*
 * Base list screen that fetches the account's registered devices off the main thread each time it
 * resumes, then shows them in a ListView with a platform icon on each row. loadDevices runs the
 * fetch on the io scheduler and delivers the result on the main thread to onDevicesLoaded. Any
 * error goes through onLoadFailed, which passes null into that same method, so a failure is
 * recorded in loadFailed and shown in the empty view. Subclasses decide what a tap does through
 * onDeviceSelected, and may replace the empty message and the adapter. loadDevices and
 * updateEmptyView touch views assigned in onCreateView, so they must not run before it.
 */
package com.evvalor.androideye.cloud.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.device.DeviceInformation;
import com.evvalor.androideye.cloud.device.DeviceRegistrationClient;
import com.evvalor.androideye.fragments.DialogGenericFragmentActivity;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.utilities.AsyncTaskManager;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.DeviceUtils;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.util.async.Async;

public abstract class DeviceListFragment extends ListFragment
{
    /**
     * Its text is set only by updateEmptyView: the load-failed message or getEmptyMessage,
     * depending on loadFailed.
     */
    protected TextView emptyView;
    protected ProgressBar loadingIndicator;
    /**
     * Set to true when the last load attempt produced null, whether from an error or a null value;
     * cleared by the next non-null result.
     */
    protected boolean loadFailed;
    /**
     * Holds the device fetch subscriptions; it is unsubscribed only in onDestroy, so a fetch
     * started in onResume can still deliver its result after onStop.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    protected AsyncTaskManager busyTracker = new AsyncTaskManager();
    /**
     * Assigned only after a non-null result arrives while an activity is attached; onListItemClick
     * reads items from it.
     */
    protected DeviceAdapter adapter;

    /**
     * Tablets get a dialog-style host activity and other devices a full-screen one, both showing
     * the given fragment and title.
     */
    protected static Intent createLaunchIntent(Context context, Class<? extends Fragment> fragment, int titleRes)
    {
        Intent intent;
        if (DeviceUtils.isTablet())
            intent = DialogGenericFragmentActivity.createIntent(context, fragment, titleRes);
        else
            intent = GenericFragmentActivity.createIntent(context, fragment, titleRes);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; setFlags
        // replaces any flags the factory already set.
        if (!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.device_list, container, false);
        emptyView = (TextView) result.findViewById(android.R.id.empty);
        // loadFailed is still false here, so the first text shown is getEmptyMessage.
        updateEmptyView();
        loadingIndicator = (ProgressBar) result.findViewById(R.id.loadingProgressBar);
        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloading on every resume refreshes the list after the user returns from another screen.
        loadDevices();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        busyTracker.cancelAll();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Dropping the subscriptions stops a pending fetch from calling onDevicesLoaded on a
        // destroyed fragment.
        subscriptions.unsubscribe();
    }

    /**
     * A null result means failure. On success the adapter is replaced only if an activity is
     * attached; otherwise the results are dropped, but loadFailed is still cleared and the empty
     * view is still updated.
     */
    public void onDevicesLoaded(DeviceInformation.DeviceInformationList results)
    {
        loadingIndicator.setVisibility(View.GONE);
        if (results == null)
        {
            loadFailed = true;
        }
        else
        {
            loadFailed = false;
            FragmentActivity activity = getActivity();
            if (activity != null)
            {
                adapter = createAdapter(activity, results);
                setListAdapter(adapter);
            }
        }
        updateEmptyView();
    }

    protected void loadDevices()
    {
        loadingIndicator.setVisibility(View.VISIBLE);
        // With no activity attached no fetch starts, and the indicator stays visible until a later
        // load finishes.
        if (getActivity() != null)
        {
            // fromCallable runs the blocking fetch on the io scheduler, and observeOn moves both
            // the result and the error callback to the main thread, where views may be changed.
            subscriptions.add(Async.fromCallable(() -> fetchDevices(), Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onDevicesLoaded,
                            error -> onLoadFailed(error))
            );
        }
    }

    /**
     * Checked exceptions thrown by this blocking call reach the subscriber as onError and end up
     * in onLoadFailed.
     */
    private static DeviceInformation.DeviceInformationList fetchDevices()
            throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException
    {
        return DeviceRegistrationClient.listDevices(AndroidEyeApplication.getAuthenticator());
    }

    private void onLoadFailed(Throwable error)
    {
        DebugLogger.logErrorWithThrowable(DeviceListFragment.this, error, "GetRegisteredDevices Failed");
        // Reusing the success path with null hides the indicator and switches the empty view to
        // the failure message.
        onDevicesLoaded((DeviceInformation.DeviceInformationList) null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        DeviceInformation device = adapter.getItem(position);
        onDeviceSelected(device);
    }

    protected abstract void onDeviceSelected(DeviceInformation device);

    protected String getEmptyMessage()
    {
        return getString(R.string.no_devices);
    }

    protected void updateEmptyView()
    {
        emptyView.setText(
                loadFailed ? getString(R.string.device_loading_failed) : getEmptyMessage());
    }

    protected DeviceAdapter createAdapter(Context context, List<DeviceInformation> devices)
    {
        return new DeviceAdapter(context, devices);
    }

    protected void finishHost()
    {
        Activity activity = getActivity();
        if (activity != null)
            activity.finish();
    }

    /**
     * Turns an adapter position into a child index, because the ListView holds child views only
     * for rows on screen. For example, with first visible position 10, position 12 gives child 2,
     * and position 5 gives -5, which returns null.
     */
    protected View getChildViewAt(int position)
    {
        int index = position - getListView().getFirstVisiblePosition();
        if (index >= 0 && index < getListView().getChildCount())
            return getListView().getChildAt(index);
        else
            return null;
    }

    /**
     * ArrayAdapter that inflates registered_device_item for each row and lets the base class fill
     * its deviceDescription TextView.
     */
    public static class DeviceAdapter extends ArrayAdapter<DeviceInformation>
    {
        public DeviceAdapter(Context context, List<DeviceInformation> devices)
        {
            super(context, R.layout.registered_device_item, R.id.deviceDescription, devices);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The base class inflates or reuses the row and writes the item's toString into
            // deviceDescription; the next lines then overwrite that text with the device
            // description.
            View view = super.getView(position, convertView, parent);
            DeviceInformation device = getItem(position);

            TextView description = (TextView) view.findViewById(R.id.deviceDescription);
            description.setText(device.description);

            ImageView platformIcon = (ImageView) view.findViewById(R.id.devicePlatformIcon);
            // The platform string is matched against the enum names; TextUtils.equals tolerates
            // null. A platform that matches none of them leaves the ImageView untouched.
            if (TextUtils.equals(device.platform, DeviceInformation.Platform.ANDROID.name()))
                platformIcon.setImageResource(R.drawable.android_device_dark);
            else if (TextUtils.equals(device.platform, DeviceInformation.Platform.IOS.name()))
                platformIcon.setImageResource(R.drawable.apple_device_dark);
            else if (TextUtils.equals(device.platform, DeviceInformation.Platform.windows.name()))
                platformIcon.setImageResource(R.drawable.windows_device_dark);

            return view;
        }
    }
}
