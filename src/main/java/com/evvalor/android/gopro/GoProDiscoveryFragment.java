/*
 * Base fragment that scans Wi-Fi for cameras and connects to one. onCreate builds the discoverer
 * and connector. onResume starts discovery once location services are on and the subclass allows
 * it. onDiscoveredRecordsChanged then reports that none were found, connects straight to a single
 * record, or asks the user to pick one. connectToRecord runs the blocking connect on an IO thread
 * and routes the outcome on the main thread to the success, password or error hooks that
 * subclasses implement; an entered password is stored on the connector and the same record is
 * retried.
 */
package com.evvalor.android.gopro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.connect.GpCameraConnector;
import com.torterex.wsdk.domain.camera.connect.model.GpConnectionRequest;
import com.torterex.wsdk.domain.camera.connect.model.GpConnectionResponse;
import com.torterex.wsdk.domain.camera.discover.GpCameraDiscoverer;
import com.torterex.wsdk.domain.camera.discover.GpConnectionStateEnum;
import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectionListener;
import com.torterex.wsdk.domain.camera.discover.contract.IDiscoveryListener;
import com.torterex.wsdk.domain.camera.discover.contract.IWifiPairingHelper;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;
import com.evvalor.utilities.DebugLogger;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.util.async.Async;

public abstract class GoProDiscoveryFragment extends Fragment
        implements IConnectionListener, IDiscoveryListener<GpScanRecord>,
        ILabelLookup,
        EnterGoProPasswordDialog.PasswordListener,
        SelectGoProDialog.DeviceSelectionListener {

    /**
     * Created in onCreate; its finish call turns a chosen scan record into the connection request.
     */
    protected GpCameraDiscoverer discoverer;
    protected GpCameraConnector connector;
    /**
     * Collects every connection attempt's subscription. onDestroy clears them so that responses
     * arriving later no longer reach the hooks.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();


    protected abstract void onCameraConnected(GpScanRecord currentScanRecord, GoProCamera camera);

    protected abstract void onConnectionError(String message);

    protected abstract void onNoDevicesFound();


    /**
     * Label lookups return null for every label and option.
     */
    @Override
    public String getLabel(String label) {
        return null;
    }

    @Override
    public String getOptionLabel(String option) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        discoverer = new GpCameraDiscoverer(getContext(), GpNetworkType.WIFI, this);
        // This fragment is passed as the connector's listener, which is how the status and pairing
        // callbacks below are reached.
        connector = createConnector(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Discovery starts only when at least one of the network or GPS location providers is
        // enabled. Otherwise the settings dialog is shown and discovery waits for a later
        // onResume, such as the one after returning from settings.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showEnableLocationServicesDialog();
        }
        else if (isDiscoveryAllowed()) {
            discoverer.startDiscovery();
        }
    }

    private void showEnableLocationServicesDialog() {

        FragmentActivity activity = getActivity();
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.enable_location_services_title)
                    .setMessage(R.string.enable_location_services_message)
                    .setPositiveButton(R.string.open_settings, this::openLocationSettings)
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the start in onResume, so every resume starts a fresh discovery and every
        // stop ends it.
        discoverer.stopDiscovery();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        subscriptions.clear();
    }

    protected abstract boolean isDiscoveryAllowed();

    @Override
    public void onDiscoveredRecordsChanged(GpCameraDiscoverer goProCameraDiscoverer, List<GpScanRecord> list) {
        // For example, three records open the selection dialog, while exactly one is connected
        // without asking.
        if (list.size() == 0) {
            onNoDevicesFound();
        }
        else if (list.size() == 1) {
            connectToRecord(list.get(0));
        }
        else {
            showDeviceSelection(list);
        }
    }

    protected void showDeviceSelection(List<GpScanRecord> scanRecords) {
        SelectGoProDialog
                .newInstance(scanRecords)
                .show(getChildFragmentManager(), null);
    }

    @Override
    public void onDeviceSelected(GpScanRecord scanRecord) {
        connectToRecord(scanRecord);
    }

    protected void connectToRecord(GpScanRecord scanRecord) {
        // finish converts the record into a request; it is called on each attempt, including the
        // retry after a password is entered.
        GpConnectionRequest request = discoverer.finish(scanRecord);
        // connectCamera can throw InterruptedException, so it is wrapped with Async.fromCallable
        // on the IO scheduler. observeOn brings both callbacks back to the main thread, where they
        // show dialogs and call subclass hooks.
        subscriptions.add(Async.fromCallable(() -> connectCamera(request), Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleConnectionResponse(scanRecord, response),
                        this::handleConnectionError));
    }

    private GpConnectionResponse connectCamera(GpConnectionRequest request) throws InterruptedException {
        return connector.connect(request, this);
    }

    private void handleConnectionResponse(GpScanRecord scanRecord, GpConnectionResponse response) {
        if (response.isSuccess()) {
            onCameraConnected(scanRecord, response.getCamera());
        }
        else if (response.getStatus() == GpConnectionStateEnum.AUTH_ERROR) {
            showPasswordDialog(scanRecord);
        }
        else {
            onConnectionError(response.getErrorMessage());
        }
    }

    private void handleConnectionError(Throwable t) {
        DebugLogger.logErrorWithThrowable(this, t, "Connection to camera failed");
        // Thrown errors reach the same subclass hook as failed responses, using the throwable's
        // message, which can be null.
        onConnectionError(t.getMessage());
    }

    protected void showPasswordDialog(GpScanRecord scanRecord) {
        // Shown through the child fragment manager, so the dialog finds this fragment as its
        // parent listener.
        EnterGoProPasswordDialog.newInstance(scanRecord)
                .show(getChildFragmentManager(), null);
    }

    @Override
    public void onPasswordEntered(GpScanRecord scanRecord, String password) {
        // The password is registered on the connector under the record's display name before the
        // retry, so the new connectToRecord attempt can use it.
        connector.setWifIPassword(password, scanRecord.getDisplayName());
        connectToRecord(scanRecord);
    }

    @Override
    public void onConnectionStatusChanged(int connectionStatus) {
        DebugLogger.logDebug(this, "onConnectionStatusChanged - %d", connectionStatus);
    }

    @Override
    public void onWifiPairingNeeded(IWifiPairingHelper iWifiPairingHelper, int numAttemtps) {
        DebugLogger.logDebug(this, "onWifiPairingNeeded - %d", numAttemtps);
        // Uses the host's fragment manager rather than the child manager.
        new LaunchGoProAppDialog().show(getFragmentManager(), null);
    }

    @Override
    public void onCancelled() {

    }

    /**
     * Its parameters match DialogInterface.OnClickListener, so showEnableLocationServicesDialog
     * can pass it as a method reference for the positive button.
     */
    protected void openLocationSettings(DialogInterface dialog, int which) {
        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private GpCameraConnector createConnector(Context context) {

        return new GpCameraConnector(context, this);
    }
}
