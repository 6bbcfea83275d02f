/*
 * Runs a continuous low-latency BLE scan filtered by the service UUIDs of an IBleDeviceFilter,
 * keeps a list of accepted devices and pushes that list to a listener. The system delivers results
 * to the nested ScanCallback, which drops unnamed devices, wraps each result, applies the filter
 * and merges it into the list through add(). The list is pushed, sorted by signal strength,
 * whenever add() reports a change or a throttle interval has passed. mLeDevices is guarded by its
 * own monitor, while startScan() and stopScan() synchronize on the scanner; startScan() sets the
 * listener that every push uses.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Monitors and scans for BLE devices.
 */
class BleDeviceScanner implements IBleDeviceScanner {

    private static final String TAG = BleDeviceScanner.class.getSimpleName();
    private static final boolean DEBUG_LOG = false;
    private static final boolean DEBUG_LOG_SCAN_RESULT = false;
    private static final boolean DEBUG_LOG_SCAN_MERGE = false;
    /**
     * Low-latency mode scans most aggressively, trading battery use for faster discovery.
     */
    private static final ScanSettings DEFAULT_SCAN_SETTINGS = (new ScanSettings.Builder())
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build();

    private final Context mContext;
    private final BluetoothAdapter mBtAdapter;
    private final BleDeviceScanCallback mLeScannerCb;
    private BluetoothLeScanner mLeScanner;
    /**
     * Current device list, guarded by synchronizing on the list object itself rather than on the
     * scanner.
     */
    private List<IBleScanResult> mLeDevices;
    private final ScanSettings mScanSettings;
    private IBleDeviceScannerListener mListener;
    private final IBleDeviceFilter mDeviceFilter;
    /**
     * When true, startScan() clears the device list first, so devices seen in an earlier scan are
     * reported again as new.
     */
    private boolean mResetOnStart;

    /**
     * notifyIntervalMs sets how long must pass before an unchanged list is pushed again.
     */
    BleDeviceScanner(Context context, IBleDeviceFilter deviceFilter, int notifyIntervalMs, boolean resetOnStart) {
        mContext = context;

        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getSystemService returns null when the service is unavailable; both checks fail
        // construction at once instead of on first use.
        if (bluetoothManager == null) {
            throw new UnsupportedOperationException("Bluetooth is not supported on this device");
        }
        mBtAdapter = bluetoothManager.getAdapter();
        if (mBtAdapter == null) {
            throw new IllegalStateException("Bluetooth not supported on this device");
        }
        // The callback keeps a reference to this scanner to reach its context, filter, list and
        // sendScanResults().
        mLeScannerCb = new BleDeviceScanCallback(this, notifyIntervalMs);
        mLeDevices = new LinkedList<>();
        mScanSettings = DEFAULT_SCAN_SETTINGS;
        mDeviceFilter = deviceFilter;
        mResetOnStart = resetOnStart;
    }

    /**
     * Starts a continuous scan for Bluetooth LE devices advertising the filter's supported services.
     *
     * Runs until stopScan() is called.
     */
    @Override
    public synchronized void startScan(IBleDeviceScannerListener listener) {
        // Returns silently when Bluetooth is off: the listener is not replaced, the scan does not
        // start and the caller gets no error.
        if ((mBtAdapter == null) || (!mBtAdapter.isEnabled())) {
            Log.w(TAG, "startScan: Error. Bluetooth is not available or not turned on.");
            return;
        }

        mListener = listener;
        boolean doReset = mResetOnStart;
        if (doReset) {
            reset();
        }

        // Reset the notification throttle.
        mLeScannerCb.reset();

        try {
            // The LE scanner is fetched again on each start and kept in mLeScanner so stopScan()
            // stops the same instance.
            mLeScanner = mBtAdapter.getBluetoothLeScanner();
            // If the filter supplies no UUIDs the filter list is empty, and the platform then
            // scans without service filtering.
            mLeScanner.startScan(createUuidScanFilters(mDeviceFilter.getSupportedServiceUUIDs()), mScanSettings, mLeScannerCb);
        } catch (IllegalStateException ise) {
            Log.e(TAG, "startScan: error occurred while starting scan", ise);
        }
    }

    /**
     * Stop the Bluetooth LE scan.
     */
    @Override
    public synchronized void stopScan() {
        try {
            // Null until startScan() has fetched a scanner, so stopping before any start does
            // nothing.
            if (mLeScanner != null) {
                mLeScanner.stopScan(mLeScannerCb);
            }
        } catch (IllegalStateException ise) {
            Log.e(TAG, "stopScan: error occurred while stop scan", ise);
        }
    }

    /**
     * Reset internal state.
     * Called when scanning should be restarted.
     */
    @Override
    public void reset() {
        // Only the device list is cleared; the notification throttle is reset separately in
        // startScan().
        synchronized (mLeDevices) {
            mLeDevices.clear();
        }
    }

    /**
     * Add the scan result, or replace the entry of the same device.
     *
     * @param newDevice BleScanResult to add
     * @return True if the device is new or its data changed, else false
     */
    private boolean add(BleScanResult newDevice) {
        // The lock is held for the whole walk so no other thread changes the list while entries
        // are compared, removed and reinserted.
        synchronized (mLeDevices) {
            int count = mLeDevices.size();
            int index = 0;

            // An address match is handled and returns at once; otherwise an entry with the same
            // partial WiFi MAC and serial is replaced. With stored [A, B] and a new result for B's
            // address, A is first checked for a WiFi/serial match, then B is replaced at index 1.
            while (index < count) {
                final IBleScanResult existingDevice = mLeDevices.get(index);
                if (addressMatches(existingDevice, newDevice)) {
                    // If the MAC Address matches, replace the existing entry with the new entry.
                    IBleScanResult replacedDevice = mLeDevices.remove(index);
                    mLeDevices.add(index, newDevice);
                    // Reports a change when the new result carries WiFi MAC and serial that differ
                    // from the stored entry's; a stored entry without camera scan data never
                    // matches, so this also returns true.
                    if (hasValidWifiMacAndSerial(newDevice) && !wifiMacAndSerialMatches(existingDevice, newDevice)) {
                        // Valid WiFi MAC and serial that differ from the existing entry.
                        return true;
                    }
                    // Otherwise only a difference in one of the compared camera scan flags counts
                    // as a change.
                    if (scanDataHasChanged(replacedDevice, newDevice)) {
                        return true;
                    }
                    return false;
                } else {
                    // hasValidWifiMacAndSerial() runs first because it also ensures newDevice has
                    // scan data, which wifiMacAndSerialMatches() reads from its second argument.
                    if (hasValidWifiMacAndSerial(newDevice) && wifiMacAndSerialMatches(existingDevice, newDevice)) {
                        // If the WiFi MAC Address and Serial Number match, the same camera was seen
                        // under a different Bluetooth MAC address: replace the existing entry.
                        mLeDevices.remove(index);
                        mLeDevices.add(index, newDevice);
                        return true;
                    }
                }
                index++;
            }

            // No entry matched by address or by WiFi MAC and serial, so the device is appended and
            // reported as new.
            mLeDevices.add(newDevice);
            return true;
        }
    }

    /**
     * Returns false when either side has no scan data, so missing data never counts as a change;
     * otherwise true if any of IsCentralRole, IsHostPowerOn, IsPairing, IsWifiOn or
     * IsWireless20Camera differs.
     */
    private boolean scanDataHasChanged(IBleScanResult oldScanResult, IBleScanResult newScanResult) {
        BleCameraScanData oldScanData = null;
        BleCameraScanData newScanData = null;
        if (oldScanResult != null) {
            oldScanData = oldScanResult.getGpScanData();
        }
        if (oldScanResult != null) {
            newScanData = newScanResult.getGpScanData();
        }
        if ((oldScanData == null) || (newScanData == null)) {
            Log.w(TAG, "scanDataHasChanged: invalid scan data. oldScanData=" + oldScanData + ", newScanData=" + newScanData);
            return false;
        }
        if ((oldScanData.IsCentralRole == newScanData.IsCentralRole) &&
            (oldScanData.IsHostPowerOn == newScanData.IsHostPowerOn) &&
            (oldScanData.IsPairing == newScanData.IsPairing) &&
            (oldScanData.IsWifiOn == newScanData.IsWifiOn) &&
            (oldScanData.IsWireless20Camera == newScanData.IsWireless20Camera)) {
            return false;
        }
        Log.d(TAG, "scanDataHasChanged: true");
        return true;
    }

    /**
     * Create scan filters for scanning specific UUIDs.
     * @param soughtServices List of UUIDs to filter for
     * @return List of ScanFilter instances
     */
    private List<ScanFilter> createUuidScanFilters(List<UUID> soughtServices) {
        List<ScanFilter> bleFilters = new ArrayList<>();
        // One builder is reused; each build() yields a filter carrying only the current UUID, so
        // the list holds one filter per UUID and a device passes if it matches any of them.
        ScanFilter.Builder builder = new ScanFilter.Builder();
        // A null UUID list produces an empty filter list.
        if (soughtServices != null) {
            for (UUID uuid: soughtServices) {
                bleFilters.add(builder.setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        return bleFilters;
    }

    private boolean addressMatches(IBleScanResult lhsScanResult, IBleScanResult rhsScanResult) {
        // TextUtils.equals treats two null addresses as equal.
        return TextUtils.equals(lhsScanResult.getAddress(), rhsScanResult.getAddress());
    }

    /**
     * Both partial values must be non-empty; null scan data or an empty or null field disqualifies
     * the result.
     */
    private boolean hasValidWifiMacAndSerial(IBleScanResult scanResult) {
        if ((scanResult.getGpScanData() != null) &&
                !TextUtils.isEmpty(scanResult.getGpScanData().CameraPartialWifiMacAddress) &&
                !TextUtils.isEmpty(scanResult.getGpScanData().CameraPartialSerialNumber)) {
            return true;
        }
        return false;
    }

    /**
     * Compares both partial values with TextUtils.equals; the right-hand result's scan data is
     * read without a null check, so callers check it first with hasValidWifiMacAndSerial().
     */
    private boolean wifiMacAndSerialMatches(IBleScanResult lhsScanResult, IBleScanResult rhsScanResult) {
        // A stored device seen without camera scan data matches no camera.
        if (lhsScanResult.getGpScanData() != null &&
            TextUtils.equals(lhsScanResult.getGpScanData().CameraPartialWifiMacAddress, rhsScanResult.getGpScanData().CameraPartialWifiMacAddress) &&
            TextUtils.equals(lhsScanResult.getGpScanData().CameraPartialSerialNumber, rhsScanResult.getGpScanData().CameraPartialSerialNumber)) {
            return true;
        }
        return false;
    }

    private void sendScanResults() {
        // Copies the list under the lock, then sorts and notifies outside it, so a slow listener
        // does not hold up add().
        List<IBleScanResult> leDevices = null;
        synchronized (mLeDevices) {
            leDevices = new ArrayList<>(mLeDevices);
        }
        // Sort and send the list
        Collections.sort(leDevices, new Comparator<IBleScanResult>() {
            @Override
            public int compare(IBleScanResult lhs, IBleScanResult rhs) {
                // Descending order, strongest first: for lhs -70 and rhs -40, the result is 30, so
                // -40 sorts ahead of -70.
                return rhs.getSignalStrength() - lhs.getSignalStrength();
            }
        });
        try {
            // Listener exceptions are caught and logged so they do not propagate into the scan
            // callback.
            mListener.onScanResult(leDevices);
        }
        catch (Throwable t) {
            Log.w(TAG, "sendScanResults: error", t);
        }
    }

    /**
     * BLE (LE) scan callback
     */
    private static class BleDeviceScanCallback extends ScanCallback {
        private static final String TAG = BleDeviceScanCallback.class.getSimpleName();

        private BleDeviceScanner mBleScanner;
        private int mNotificationIntervalMs;
        /**
         * Zero after reset(), so the first check after a reset passes.
         */
        private long mLastNotificationTimeMs;

        public BleDeviceScanCallback(BleDeviceScanner bleScanner, int notificationIntervalMs) {
            mBleScanner = bleScanner;
            mNotificationIntervalMs = notificationIntervalMs;
        }

        public void reset() {
            mLastNotificationTimeMs = 0;
        }

        /**
         * Passes only when strictly more than the interval has elapsed, and then records the
         * current time. With a 1000 ms interval and a last push at 5000, a call at 5800 fails and
         * one at 6001 passes, moving the mark to 6001.
         */
        private boolean canSendNotification() {
            long currentTimeMs = System.currentTimeMillis();
            if ((currentTimeMs - mLastNotificationTimeMs) > mNotificationIntervalMs) {
                mLastNotificationTimeMs = currentTimeMs;
                return true;
            }
            return false;
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Changes across the whole batch are collected so at most one push is sent per batch.
            boolean newDevicesFound = false;
            for (ScanResult scanResult : results) {
                // Unnamed devices are dropped before the filter or the list sees them.
                if (TextUtils.isEmpty(scanResult.getDevice().getName())) {
                    Log.w(TAG, "Ignoring device without a name: " + scanResult.getDevice().getAddress());
                    continue;
                }

                IBleScanResult bleScanResult = new BleScanResult(mBleScanner.mContext, scanResult);
                if (mBleScanner.mDeviceFilter.accept(bleScanResult)) {
                    // add() sits left of &&, so it still runs for every accepted result after the
                    // flag is set; the cast holds because the object was just created as a
                    // BleScanResult.
                    if (mBleScanner.add((BleScanResult) bleScanResult) && !newDevicesFound) {
                        newDevicesFound = true;
                    }
                }
            }

            // canSendNotification() is evaluated only when nothing changed, so pushes caused by
            // changes do not move the throttle mark.
            if (newDevicesFound || canSendNotification()) {
                mBleScanner.sendScanResults();
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Every Throwable is caught, so a failure in the wrapper, filter or listener is logged
            // instead of reaching the system callback.
            try {
                if (TextUtils.isEmpty(result.getDevice().getName())) {
                    Log.w(TAG, "Ignoring device without a name: " + result.getDevice().getAddress());
                    return;
                }

                IBleScanResult bleScanResult = new BleScanResult(mBleScanner.mContext, result);
                if (mBleScanner.mDeviceFilter.accept(bleScanResult)) {
                    // As in onBatchScanResults, the throttle is only consulted and advanced when
                    // add() reports nothing new.
                    if (mBleScanner.add((BleScanResult) bleScanResult) || canSendNotification()) {
                        mBleScanner.sendScanResults();
                    }
                }
            }
            catch (Throwable t) {
                Log.e(TAG, "onScanResult error", t);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The failure is only logged; the listener is not told, and mLeScanner stays set.
            super.onScanFailed(errorCode);
            Log.e(TAG, "onScanFailed: errorCode=" + errorCode);
        }
    }
}
