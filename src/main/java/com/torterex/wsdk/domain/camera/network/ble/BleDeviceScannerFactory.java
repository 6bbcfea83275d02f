/*
 * Builds discoverers that pass BLE scan results on to a camera discoverer. create checks BLE
 * support against the OS release string and wraps a scanner from createScanner in
 * BleDeviceScannerBridge. Its startDiscovery hands the scanner a DiscoveryListenerBridge, so each
 * batch of scan results reaches the caller's listener together with the camera discoverer. The
 * filter and reset flag given at construction go to every scanner that createScanner makes. When
 * BLE is not supported, empty discoverer and scanner objects are returned instead.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.torterex.wsdk.domain.camera.discover.GpCameraDiscoverer;
import com.torterex.wsdk.domain.camera.discover.contract.IDeviceDiscoverer;
import com.torterex.wsdk.domain.camera.discover.contract.IDeviceDiscovererFactory;
import com.torterex.wsdk.domain.camera.discover.contract.IDiscoveryListener;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BleDeviceScannerFactory implements IDeviceDiscovererFactory {
    private static final String TAG = BleDeviceScannerFactory.class.getSimpleName();

    private final IBleDeviceFilter mDeviceFilter;
    private boolean mResetScannerOnStart;

    public BleDeviceScannerFactory() {
        // The default filter accepts every scan result and lists no service UUIDs; the raw
        // EMPTY_LIST needs an unchecked cast to match List<UUID>.
        this(new IBleDeviceFilter() {
            @Override
            public boolean accept(IBleScanResult bleScanResult) {
                return true;
            }

            @Override
            public List<UUID> getSupportedServiceUUIDs() {
                return (List<UUID>) Collections.EMPTY_LIST;
            }
        });
    }

    public BleDeviceScannerFactory(
            IBleDeviceFilter filter) {
        // Scanners built through this constructor do not reset on start.
        this(filter, false);
    }

    public BleDeviceScannerFactory(IBleDeviceFilter filter, boolean resetScannerOnStart) {
        mDeviceFilter = filter;
        mResetScannerOnStart = resetScannerOnStart;
    }

    /**
     * Create a new instance of a BLE device discoverer.
     */
    @Override
    public IDeviceDiscoverer create(Context context, GpCameraDiscoverer cameraDiscoverer) {
        // createScanner repeats this check because it can also be called on its own, as
        // BleDeviceScannerHelper does, without going through create.
        if (BluetoothEnabler.isBleSupported(Build.VERSION.RELEASE)) {
            return new BleDeviceScannerBridge(cameraDiscoverer, createScanner(context));
        } else {
            return IDeviceDiscoverer.EMPTY;
        }
    }

    /**
     * Create a new BLE device scanner
     */
    IBleDeviceScanner createScanner(Context context) {
        if (BluetoothEnabler.isBleSupported(Build.VERSION.RELEASE)) {
            // The notification interval comes from BleConfig on each call, so a changed config
            // affects only scanners created afterwards.
            return new BleDeviceScanner(context, mDeviceFilter, BleConfig.getScanNotificationIntervalMs(),
                    mResetScannerOnStart);
        } else {
            Log.w(TAG, "createScanner: BLE not supported on this device running Android " + Build.VERSION.RELEASE);
            return IBleDeviceScanner.EMPTY;
        }
    }

    /**
     * Used to hook up a listener to the BLE scanner. The BLE scanner emits {@link IBleScanResult}.
     * In order to notify a listener the IDiscoveryListener class must be used.
     */
    private static class BleDeviceScannerBridge implements IDeviceDiscoverer<IBleScanResult> {
        private IBleDeviceScanner mBleScanner;
        private GpCameraDiscoverer mCameraDiscoverer;

        public BleDeviceScannerBridge(GpCameraDiscoverer cameraDiscoverer,
                                      IBleDeviceScanner deviceScanner) {
            mCameraDiscoverer = cameraDiscoverer;
            mBleScanner = deviceScanner;
        }

        @Override
        public void startDiscovery(IDiscoveryListener<IBleScanResult> listener) {
            // Each startDiscovery call wraps the listener in a new bridge, while stopDiscovery
            // stops the scanner without touching any listener.
            mBleScanner.startScan(new DiscoveryListenerBridge(mCameraDiscoverer, listener));
        }

        @Override
        public void stopDiscovery() {
            mBleScanner.stopScan();
        }
    }

    /**
     * This is used to communicate BLE scan results to the camera discoverer.
     */
    private static class DiscoveryListenerBridge implements IBleDeviceScannerListener {
        GpCameraDiscoverer mCameraDiscoverer;
        IDiscoveryListener<IBleScanResult> mDiscoveryListener;

        public DiscoveryListenerBridge(GpCameraDiscoverer cameraDiscoverer, IDiscoveryListener<IBleScanResult> listener) {
            mCameraDiscoverer = cameraDiscoverer;
            mDiscoveryListener = listener;
        }

        @Override
        public void onScanResult(List<IBleScanResult> bleScanResult) {
            // The result list is forwarded unchanged, with the camera discoverer given as the
            // source of the change.
            mDiscoveryListener.onDiscoveredRecordsChanged(mCameraDiscoverer, bleScanResult);
        }
    }
}
