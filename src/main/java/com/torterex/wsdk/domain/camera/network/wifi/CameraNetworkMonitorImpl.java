/*
 * Answers network-monitor queries for a camera link: the connection test is delegated to a
 * CameraWifiManager built once from the given Context, and Wi-Fi strength monitoring is always
 * requested.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;

import com.torterex.wsdk.domain.camera.network.CameraWifiManager;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

/**
 * Monitors whether the platform has a network connection to a GoPro Camera.
 */

public class CameraNetworkMonitorImpl implements ICameraNetworkMonitor {

    private final CameraWifiManager mCameraWifiManager;

    public CameraNetworkMonitorImpl(Context context) {
        mCameraWifiManager = new CameraWifiManager(context);
    }

    @Override
    public boolean isCurrentNetworkACamera() {
        return mCameraWifiManager.isConnectedToCamera();
    }

    @Override
    public boolean shouldMonitorWifiStrength() {
        // Fixed true; the answer does not depend on the current connection.
        return true;
    }

}
