/*
 * Finds camera access points by running Wi-Fi scans repeatedly. startDiscovery turns Wi-Fi on and
 * stops any earlier run, then registers a receiver for scan-result broadcasts and starts a scan
 * loop on the main thread that requests a scan every 2 seconds. Each broadcast makes the receiver
 * filter the networks in range down to camera BSSIDs. It converts them to ApScanResult objects and
 * reports the whole list to the listener, with the camera discoverer as the source. stopDiscovery
 * cancels the loop and unregisters the receiver.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.torterex.common.GPCommon;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.discover.GpCameraDiscoverer;
import com.torterex.wsdk.domain.camera.discover.contract.IDeviceDiscoverer;
import com.torterex.wsdk.domain.camera.discover.contract.IDiscoveryListener;
import com.torterex.wsdk.domain.camera.network.CameraWifiManager;

import java.util.ArrayList;
import java.util.List;

public class ApScanDiscoverer implements IDeviceDiscoverer<ApScanResult> {

    public static final String TAG = ApScanDiscoverer.class.getSimpleName();

    private final Context mContext;
    private final GpCameraDiscoverer mCameraDiscoverer;
    private ApReceiver mReceiver;

    private final CameraWifiManager mWifiManager;

    private final Handler mHandler;

    /**
     * The handler is bound to the main looper, so scans and their reposts run on the main thread.
     * The application context is what the receiver is registered against.
     */
    public ApScanDiscoverer(Context safeContext, GpCameraDiscoverer cameraDiscoverer) {
        mHandler = new Handler(Looper.getMainLooper());
        mContext = safeContext.getApplicationContext();
        mWifiManager = new CameraWifiManager(safeContext);
        mCameraDiscoverer = cameraDiscoverer;
    }

    @Override
    public void startDiscovery(IDiscoveryListener<ApScanResult> callback) {

        mWifiManager.setWifiEnabled(true);

        // Stopping first means a repeated start does not leave an earlier receiver registered or a
        // second scan loop running.
        stopDiscovery();

        mReceiver = new ApReceiver(callback);
        mContext.registerReceiver(mReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // Start repeating scans
        mHandler.post(scan);
    }

    @Override
    public void stopDiscovery() {
        // run() reposts itself, so removing pending callbacks is what ends the loop.
        mHandler.removeCallbacks(scan);
        if (mReceiver != null) {
            GPCommon.safeUnregisterReceiver(mContext, mReceiver);
        }
    }

    Runnable scan = new Runnable() {
        @Override
        public void run() {
            Log.v(TAG, "requesting wifi scan...");
            mWifiManager.forceScan();
            // The loop reposts itself every 2000 ms until stopDiscovery removes it.
            mHandler.postDelayed(this, 2000L);
        }
    };

    private class ApReceiver extends BroadcastReceiver {

        private final IDiscoveryListener<ApScanResult> mListener;

        public ApReceiver(IDiscoveryListener<ApScanResult> callback) {
            mListener = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is rebuilt from scratch on each broadcast, so the listener receives the
            // full current set, which may be empty, rather than changes since the last scan.
            List<ApScanResult> records = new ArrayList<>();

            List<ScanResult> networkList = mWifiManager.getNetworksInRange();
            for (ScanResult result : networkList) {
                if (CameraWifiManager.isCameraNetwork(result.BSSID)) {
                    records.add(toScanRecord(result));
                }
            }
            mListener.onDiscoveredRecordsChanged(mCameraDiscoverer, records);
        }

        /**
         * BSSID becomes the MAC address, and ScanResult.level, the signal strength in dBm, becomes
         * the RSSI.
         */
        private ApScanResult toScanRecord(ScanResult result) {
            return new ApScanResult.Builder(mContext)
                    .setMacAddress(result.BSSID)
                    .setSsid(result.SSID)
                    .setRssi(result.level)
                    .build();
        }
    }

}
