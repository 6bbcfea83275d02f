/*
 * Gathers what is needed to connect to a camera and turns it into a list of connectables, at most
 * one for BLE and one for Wi-Fi. The constructor and the setters that change a connection input
 * (setBle, setWifi, setConnectionSettings) call refreshConnectables, which rebuilds the list from
 * the current state. An explicit BLE device or Wi-Fi configuration takes precedence. The scan
 * record given to the constructor is the fallback for whichever one is missing. Network types and
 * priority order are only stored for callers and do not affect the list.
 */
package com.torterex.wsdk.domain.camera.connect.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.connect.ConnectionSettings;
import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectable;
import com.torterex.wsdk.domain.camera.network.ble.Wireless20DeviceFactory;
import com.torterex.wsdk.domain.camera.network.wifi.ApScanResult;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.util.ArrayList;
import java.util.EnumSet;

public class GpConnectionRequest {

    private static final String TAG = GpConnectionRequest.class.getSimpleName();
    private final EnumSet<GpNetworkType> mNetworkTypes;
    /**
     * Starts as an empty array and changes only when a non-empty array is given.
     */
    private GpNetworkType[] mNetworkPriorityOrder = new GpNetworkType[0];
    private BluetoothDevice mDevice;
    private boolean mIsBlePairing;
    private GpWifiNetworkConfiguration mWifiNetworkConfiguration;
    private ICameraNetworkMonitor mWifiNetworkDetector;
    private boolean mConnectOnCurrentWifiNetwork;
    /**
     * Starts as the default, and null updates are ignored, so it is never null when handed to the
     * connectable factories.
     */
    private ConnectionSettings mConnectionSettings = ConnectionSettings.DEFAULT;
    private final GpScanRecord mScanRecord;
    /**
     * The same list object is kept for the life of the request and refilled in place, so the
     * Iterable returned by getConnectables reflects later refreshes.
     */
    private final ArrayList<IConnectable> mConnectables = new ArrayList<>();
    private final Context mContext;

    public GpConnectionRequest(final Context context, EnumSet<GpNetworkType> networkType, GpScanRecord scanRecord) {
        mContext= context;
        mNetworkTypes = networkType;
        mScanRecord = scanRecord;

        // Only the scan record is known at this point, so the first connectables come from it
        // alone.
        refreshConnectables();
    }

    public EnumSet<GpNetworkType> getNetworkTypes() {
        return mNetworkTypes;
    }

    /**
     * Changes the set given to the constructor in place, so any caller holding that set sees the
     * new contents.
     */
    public void setNetworkTypes(EnumSet<GpNetworkType> networkTypes)
    {
        mNetworkTypes.clear();
        mNetworkTypes.addAll(networkTypes);
    }

    public void setBle(final String macAddress, boolean isPairing) {
        //Verify that macAddress provided is a valid mac address. If it isn't a valid mac address, it will throw an exception
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
        mIsBlePairing = isPairing;
        // Rebuilds so that the explicit device now takes the BLE slot instead of the scan record.
        refreshConnectables();
    }

    public void setWifi(GpWifiNetworkConfiguration cameraConnectionDescription, boolean connectOnCurrentNetwork, final ICameraNetworkMonitor detector) {
        mWifiNetworkConfiguration = cameraConnectionDescription;
        mConnectOnCurrentWifiNetwork = connectOnCurrentNetwork;
        mWifiNetworkDetector = detector;

        // A non-null configuration takes the Wi-Fi slot instead of the scan record on this
        // rebuild.
        refreshConnectables();
    }

    public void setNetworkPriorityOrder(GpNetworkType[] networkPriority) {
        if (networkPriority != null && networkPriority.length > 0) {
            mNetworkPriorityOrder = networkPriority;
        }
    }

    public GpNetworkType[] getDefaultNetworkPriorityOrder() {
        return mNetworkPriorityOrder;
    }

    public void setConnectionSettings(ConnectionSettings settings) {
        if (settings != null) {
            mConnectionSettings = settings;
        }

        // Refreshes even when settings is null, creating new connectable objects from unchanged
        // inputs.
        refreshConnectables();
    }

    public Iterable<? extends IConnectable> getConnectables() {
        return mConnectables;
    }

    /**
     * Builds into a local list and swaps it in only at the end, so an exception thrown during
     * creation leaves the previous contents in place. A BLE connectable, if any, always comes
     * before the Wi-Fi one.
     */
    private void refreshConnectables() {

        final ArrayList<IConnectable> connectables = new ArrayList<>();

        IConnectable connectable = createBleConnectable(mDevice, mIsBlePairing, mConnectionSettings);
        if (connectable == null) {
            connectable = createBleConnectable(mScanRecord, mConnectionSettings);
        }

        if (connectable != null) {
            connectables.add(connectable);
        }

        connectable = createWifiConnectable(mWifiNetworkConfiguration, mConnectOnCurrentWifiNetwork, mWifiNetworkDetector, mConnectionSettings);
        if (connectable == null) {
            connectable = createWifiConnectable(mScanRecord, mConnectionSettings);
        }

        if (connectable != null) {
            connectables.add(connectable);
        }

        mConnectables.clear();
        mConnectables.addAll(connectables);
    }

    /**
     * Reached only when no explicit device is set. Any error, such as a missing or malformed MAC
     * address extra, is logged and yields null, so a Wi-Fi connectable can still be added. A
     * missing pairing extra defaults to true.
     */
    private IConnectable createBleConnectable(GpScanRecord record, ConnectionSettings settings) {
        if (record != null && record.getTypes().contains(GpNetworkType.BLE)) {
            try {
                final BluetoothDevice rawDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mScanRecord.getExtra("extra_ble_mac_address"));
                final boolean isBlePairing = mScanRecord.getBooleanExtra("extra_ble_is_pairing", true);
                return createBleConnectable(rawDevice, isBlePairing, settings);
            } catch (Throwable e) {
                Log.w(TAG, "getConnectables: error creating BLE connectable ", e);
            }
        }

        return null;
    }

    private IConnectable createBleConnectable(BluetoothDevice device, boolean isBlePairing, ConnectionSettings settings) {
        // A null device means no BLE connectable; otherwise the factory is built with the Wi-Fi
        // sender-and-updater flag set.
        return device != null ? new Wireless20DeviceFactory(mContext)
                .setDevice(device)
                .setCameraIsInPairingMode(isBlePairing)
                .setCreateWifiSenderAndUpdater(true)
                .setConnectionSettings(settings) : null;
    }

    /**
     * Built from the scan record's Wi-Fi MAC, SSID and RSSI extras, with RSSI 0 when that extra is
     * absent; no IP address or network detector is set here.
     */
    private IConnectable createWifiConnectable(GpScanRecord record, ConnectionSettings settings) {
        if (record != null && record.getTypes().contains(GpNetworkType.WIFI)) {
            return new ApScanResult.Builder(mContext)
                    .setMacAddress(record.getExtra("extra_wifi_mac_address"))
                    .setSsid(record.getExtra("extra_wifi_ssid"))
                    .setRssi(record.getIntExtra("extra_wifi_rssi", 0))
                    .build();
        }

        return null;
    }

    /**
     * Uses the detector passed to setWifi, not the one stored in the configuration, together with
     * the connect-on-current-network flag given there.
     */
    private IConnectable createWifiConnectable(GpWifiNetworkConfiguration wifiNetworkDescription, boolean connectOnCurrentNetwork, ICameraNetworkMonitor detector, ConnectionSettings settings) {
        return wifiNetworkDescription != null ?
                new ApScanResult.Builder(mContext)
                    .setIpAddress(wifiNetworkDescription.getIpAddress())
                    .setMacAddress(wifiNetworkDescription.getMacAddress())
                    .setSsid(wifiNetworkDescription.getSsid())
                    .setDisconnectionMonitor(wifiNetworkDescription.getDisconnectionMonitor())
                    .setCameraNetworkDetector(detector)
                    .setConnectOnCurrentNetwork(connectOnCurrentNetwork)
                    .build()
                : null;
    }
}
