package com.torterex.wsdk.domain.camera.network.ble;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Helper class to scan for a specific device based on the IBleDeviceFilter provided to {@link #scanForDevice}.
 * The filter is used by the BLE scanner to filter scan results.
 * <p>
 * The helper will return the first device that satisfies the IBleDeviceFilter provided, and then stop scanning.
 * <p>
 * Example usage:
 * <code>
 * <p>
 * BleDeviceScannerHelper helper = new BleDeviceScannerHelper();
 * IBleDeviceFilter matchAnyDevice = new IBleDeviceFilter() {
 *
 * @Override public boolean accept(IBleScanResult bleScanResult) {
 * return true;
 * }
 * <p>
 * @Override public List<UUID> getSupportedServiceUUIDs() {
 * return null;
 * }
 * };
 * // look for up to 10s
 * IBleScanResult bleScanResult = helper.scanForDevice(context, matchAnyDevice, 10000);
 * </code>
 */
class BleDeviceScannerHelper {
    private static final String TAG = BleDeviceScannerHelper.class.getSimpleName();

    private IBleScanResult mFoundDevice = IBleScanResult.EMPTY;

    /**
     * Scan for a device that satisfies the IBleDeviceFilter implementation provided.
     *
     * @param deviceFilter - implementation of {@link IBleDeviceFilter} to filter scan results.
     * @param timeoutInMs  - amount of time to scan for devices, the scanner is continuous.
     *                     This is not affected by BleConfig.getRequestTimeoutMs()
     * @return the discovered device or {@link IBleScanResult#EMPTY} if none is found.
     */
    public IBleScanResult scanForDevice(Context context, IBleDeviceFilter deviceFilter, int timeoutInMs) {
        // Each call gets a fresh scanner, so this filter applies only to this search.
        final IBleDeviceScanner bleScanner = new BleDeviceScannerFactory(deviceFilter).createScanner(context);
        // lock guard
        final CountDownLatch foundLatch = new CountDownLatch(1);

        // start the scanner
        bleScanner.startScan(new IBleDeviceScannerListener() {
            @Override
            public void onScanResult(List<IBleScanResult> bleScanResult) {
                // Empty batches and a null first entry are ignored. Only the first entry of a
                // batch is kept.
                if (bleScanResult.size() > 0 && bleScanResult.get(0) != null) {
                    mFoundDevice = bleScanResult.get(0);
                    // stop the scanner after the first found result
                    bleScanner.stopScan();
                    // The latch also hands mFoundDevice to the waiting thread, since whatever is
                    // written before countDown is visible once await returns true.
                    foundLatch.countDown();
                }
            }
        });
        boolean success = false;

        // count down at 0 or once we receive a device callback
        try {
            // This returns false on timeout, and an interrupt leaves success false, so both paths
            // end with EMPTY.
            success = foundLatch.await(timeoutInMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.w(TAG, "scanForDevice: interrupted", e);
            Thread.currentThread().interrupt();
        }

        // The scan is stopped on every path, including timeout and interrupt. On success this is a
        // second stop after the one in the callback.
        bleScanner.stopScan();
        if (!success) {
            Log.e(TAG, "scanForDevice: device not found");
            return IBleScanResult.EMPTY;
        }
        return mFoundDevice;
    }
}
