/*
 * Drives camera discovery for signed-in users on top of GoProDiscoveryFragment, switching between
 * a searching layout and a failed layout with retry and supported-devices actions. When a camera
 * connects, it replaces itself in the activity's fragment frame with GoProVideosFragment. It
 * passes along the camera GUID, the scan record key and any locker extras from its own arguments.
 * A flag set when Wi-Fi pairing is needed survives state saving, and restoring it restarts
 * discovery.
 */
package com.evvalor.androideye.gopro;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.torterex.wsdk.domain.camera.discover.contract.IWifiPairingHelper;
import com.evvalor.android.gopro.GoProDiscoveryFragment;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.Fragments;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;

public class GoProSearchingFragment extends GoProDiscoveryFragment
{
    private static final String EXTRA_LAUNCHED_GOPRO_APP = "com.evvalor.androideye.gopro.EXTRA_LAUNCHED_GOPRO_APP";

    private View searchingLayout;
    private View searchFailedLayout;
    private TextView supportedDevicesButton;
    private boolean launchedGoProApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.gopro_searching_fragment, container, false);
        searchingLayout = ViewUtils2.findChildView(view, R.id.searching_layout);
        searchFailedLayout = ViewUtils2.findChildView(view, R.id.search_failed_layout);

        supportedDevicesButton = ViewUtils2.findChildView(view, R.id.supported_devices_button);
        ViewUtils2.setOnClickListener(supportedDevicesButton, this::onSupportedDevicesClicked);
        ViewUtils2.setChildOnClickListener(view, R.id.retry_button, this::onRetryClicked);

        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        // Only a saved true flag restarts discovery here, so the user returns to the searching
        // layout after the fragment is recreated.
        if (BundleUtils.get(savedInstanceState, EXTRA_LAUNCHED_GOPRO_APP, false))
        {
            launchedGoProApp = true;
            showCameraInfo();
        }
    }

    protected void showCameraInfo()
    {
        // discoverer comes from the base class, and the searching layout is shown as soon as
        // discovery starts.
        discoverer.startDiscovery();
        setSearchingVisible(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_LAUNCHED_GOPRO_APP, launchedGoProApp);
    }

    @Override
    public void onWifiPairingNeeded(IWifiPairingHelper helper, final int requestCode)
    {
        super.onWifiPairingNeeded(helper, requestCode);
        // Set after the base class handles pairing, and saved in onSaveInstanceState so a
        // recreated fragment resumes searching.
        launchedGoProApp = true;
    }

    @Override
    protected boolean isDiscoveryAllowed()
    {
        // Ties discovery to the same sign-in check the activity uses to pick this fragment.
        return AccountSession.getInstance().isSignedIn();
    }

    @Override
    protected void onCameraConnected(GpScanRecord gpScanRecord, GoProCamera goProCamera)
    {
        Bundle bundle = BundleUtils.bundleOf("com.evvalor.android.gopro.GoProGlobals.EXTRA_GOPRO_GUID", goProCamera.getGuid(),
                "com.evvalor.android.gopro.GoProGlobals.EXTRA_SCAN_RECORD_KEY", gpScanRecord.getKey());
        // Locker extras are copied from this fragment's arguments, which the activity filled from
        // its launching intent, and only when they are present.
        if(BundleUtils.hasKey(getArguments(), "com.evvalor.androideye.extra.LOCKER_IDS")) {
            bundle.putStringArray("com.evvalor.androideye.extra.LOCKER_IDS", BundleUtils.getStringArray(getArguments(), "com.evvalor.androideye.extra.LOCKER_IDS"));
        }
        if(BundleUtils.hasKey(getArguments(), "com.evvalor.androideye.extra.LOCKER")) {
            bundle.putParcelable("com.evvalor.androideye.extra.LOCKER", BundleUtils.get(getArguments(), "com.evvalor.androideye.extra.LOCKER", (Parcelable) null));
        }
        GoProVideosFragment fragment = Fragments.withArguments(new GoProVideosFragment(), bundle);
        // Uses the same fragment_frame the activity hosts, so the videos screen replaces this one.
        Fragments.replaceFragment(getFragmentManager(), R.id.fragment_frame, fragment);
    }

    @Override
    protected void onConnectionError(String string)
    {
        // Connection errors are tracked with their reason, unlike onNoDevicesFound, which only
        // switches layouts.
        Analytics.track(Events.GoPro.FAILED_TO_FIND, "Failure Reason", string);
        setSearchingVisible(false);
    }

    @Override
    protected void onNoDevicesFound()
    {
        setSearchingVisible(false);
    }

    private void setSearchingVisible(boolean visible)
    {
        ViewUtils2.setViewVisibility(searchingLayout, visible ? View.VISIBLE : View.GONE);
        ViewUtils2.setViewVisibility(searchFailedLayout, visible ? View.GONE : View.VISIBLE);
        // The supported-devices button is shown only with the failed layout.
        ViewUtils2.setViewVisibility(supportedDevicesButton, visible ? View.GONE : View.VISIBLE);
    }

    private void onSupportedDevicesClicked(View v)
    {
        SupportedGoProsDialog dialog = new SupportedGoProsDialog();
        dialog.show(getFragmentManager(), null);
    }

    private void onRetryClicked(View v)
    {
        // Retry takes the same path as a restored session: it restarts discovery and shows the
        // searching layout.
        showCameraInfo();
    }
}
