/*
 * Builds and connects a Wireless20Device over BLE, configured through chained setters that each
 * return the factory. The target is either a concrete BluetoothDevice or an IBleDeviceFilter, and
 * setDevice and setDeviceFilter each clear the other. connect() builds a fresh device from the
 * current settings, keeps it and asks it to connect. cancelConnection() disconnects whichever
 * device the last connect() stored. The nested filter matches scan results on the tail of the
 * camera's Wi-Fi MAC address.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.connect.ConnectionSettings;
import com.torterex.wsdk.domain.camera.connect.model.ConnectionResult;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectable;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectionListener;
import com.torterex.wsdk.domain.camera.network.wifi.IWifiSetupFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Wireless20DeviceFactory implements IConnectable{

    private final Context mContext;
    /**
     * When non-null, create() targets this device directly and ignores the filter.
     */
    private BluetoothDevice mDevice;
    /**
     * Used only when mDevice is null. It stays null after the single-argument constructor unless a
     * setter supplies one.
     */
    private IBleDeviceFilter mIBleDeviceFilter;
    private IWifiSetupFactory mWifiSetupFactory;
    private IDisconnectionMonitor mDisconnectionMonitor;
    /**
     * Passed to Wireless20Device.connect on each connect() and defaults to true.
     */
    private boolean mIsInPairingMode = true;
    private boolean mCreateWifiSenderAndUpdater = true;
    /**
     * Never null: both setConnectionSettings overloads replace a null BleConnectionSettings with a
     * fresh default.
     */
    private BleConnectionSettings mConnectionSettings = BleConnectionSettings.Builder.createDefault().build();

    /**
     * Holds the last device built by connect() and is read by cancelConnection(), so a cancel
     * reaches only the most recent attempt.
     */
    private Wireless20Device mWireless20Device;

    public Wireless20DeviceFactory(Context context) {
        mContext = context;
    }

    public Wireless20DeviceFactory(Context context, IBleDeviceFilter deviceFilter) {
        mContext = context;
        mIBleDeviceFilter = deviceFilter;
    }

    /**
     * Selecting a device clears the filter, so create() takes the device branch.
     */
    public Wireless20DeviceFactory setDevice(BluetoothDevice device) {
        mDevice = device;
        mIBleDeviceFilter = null;
        return this;
    }

    /**
     * Unwraps the BLE part of a generic ConnectionSettings. A null argument throws in
     * toBleConnectionSettings, while a null BLE part falls back to defaults in the other overload.
     */
    public Wireless20DeviceFactory setConnectionSettings(ConnectionSettings connectionSettings) {
        setConnectionSettings(toBleConnectionSettings(connectionSettings));
        return this;
    }

    public Wireless20DeviceFactory setConnectionSettings(BleConnectionSettings connectionSettings) {
        mConnectionSettings = (connectionSettings == null)? BleConnectionSettings.Builder.createDefault().build() : connectionSettings;
        return this;
    }

    /**
     * Clears any device so that create() builds from the filter instead.
     */
    public Wireless20DeviceFactory setDeviceFilter(IBleDeviceFilter bleDeviceFilter) {
        mDevice = null;
        mIBleDeviceFilter = bleDeviceFilter;
        return this;
    }

    /**
     * Unlike setDeviceFilter, this leaves mDevice untouched, so a device set earlier still takes
     * priority in create() and this filter is not used.
     */
    public Wireless20DeviceFactory setCameraWifiMacAddress(String macAddress) {
        mIBleDeviceFilter = new BleScanFilterWifiMacAddress(macAddress);
        return this;
    }

    public Wireless20DeviceFactory setCameraIsInPairingMode(boolean isInPairingMode) {
        mIsInPairingMode = isInPairingMode;
        return this;
    }

    public Wireless20DeviceFactory setCreateWifiSenderAndUpdater(boolean createWifiSenderAndUpdater) {
        mCreateWifiSenderAndUpdater = createWifiSenderAndUpdater;
        return this;
    }

    public Wireless20DeviceFactory setWifiSetupFactory(IWifiSetupFactory wifiSetupFactory) {
        mWifiSetupFactory = wifiSetupFactory;
        return this;
    }

    public Wireless20DeviceFactory setDisconnectionMonitor(IDisconnectionMonitor disconnectionMonitor) {
        mDisconnectionMonitor = disconnectionMonitor;
        return this;
    }

    @Override
    public GpNetworkType getNetworkType() {
        return GpNetworkType.BLE;
    }

    @Override
    public ConnectionResult connect(IConnectionListener connectionListener) throws InterruptedException {
        // A new device is built on every call from the settings current at that moment, so setters
        // called between connects take effect on the next one. The field is overwritten without
        // disconnecting the previously stored device.
        mWireless20Device = create();
        return mWireless20Device.connect(mIsInPairingMode, connectionListener);
    }

    @Override
    public void cancelConnection() {
        Log.d("Wireless20Factory", "cancelConnection: device = " + mWireless20Device);
        // Before any connect() the field is null and the call only logs.
        if (mWireless20Device != null) {
            mWireless20Device.disconnect();
        }
    }

    public Wireless20Device create() {
        // The device branch takes priority. The filter branch passes mIBleDeviceFilter as it
        // stands, which is null if no filter was ever given.
        if (mDevice != null) {
            return new Wireless20Device(
                    mContext,
                    mDevice,
                    mCreateWifiSenderAndUpdater,
                    mDisconnectionMonitor,
                    mWifiSetupFactory,
                    mConnectionSettings
            );
        } else {
            return new Wireless20Device(
                    mContext,
                    mIBleDeviceFilter,
                    mCreateWifiSenderAndUpdater,
                    mDisconnectionMonitor,
                    mWifiSetupFactory,
                    mConnectionSettings
            );
        }
    }

    private BleConnectionSettings toBleConnectionSettings(ConnectionSettings connectionSettings) {
        return connectionSettings.BleConnectionSettings;
    }

    /**
     * Advertises one service UUID to scan for and accepts only results whose partial Wi-Fi MAC
     * equals the address normalised at construction.
     */
    private static class BleScanFilterWifiMacAddress implements IBleDeviceFilter{

        private final String mPartialWifiMacAddress;
        private final List<UUID> mSupportedServiceUuids;

        public BleScanFilterWifiMacAddress(String wifiMacAddress) {
            // Normalised once here so that accept() is a plain string comparison for each scan
            // result.
            mPartialWifiMacAddress = getPartialWifiMacAddress(wifiMacAddress);
            mSupportedServiceUuids = new ArrayList<>(1);
            mSupportedServiceUuids.add(BleConstants.BleServices.GoProCP.getUuid());
        }


        /**
         * Example: "aa:bb:cc:dd:ee:ff" loses its colons to become "aabbccddeeff", then drops its
         * first four characters to become "ccddeeff", and is upper-cased to "CCDDEEFF".
         */
        private String getPartialWifiMacAddress(String macAddress) {
            // The length check runs on the raw string, before the colons are removed. Null, or up
            // to four characters, gives the empty string, which accept() matches only against an
            // empty partial address in the scan data.
            if (macAddress == null || macAddress.length() <= 4) {
                return "";
            }
            // Locale.US keeps the upper-casing independent of the device's default locale.
            return macAddress.replace(":", "").substring(4).toUpperCase(Locale.US);
        }

        @Override
        public List<UUID> getSupportedServiceUUIDs() {
            return mSupportedServiceUuids;
        }

        @Override
        public boolean accept(IBleScanResult bleScanResult) {
            // This is a case-sensitive equals, so the scan data's partial address must be in the
            // same form, with no separators and in upper case, to match.
            return mPartialWifiMacAddress.equals(bleScanResult.getGpScanData().CameraPartialWifiMacAddress);
        }
    }
}
