/*
 * Builds the Wi-Fi command sender and status updater for one camera, both using the shared
 * SingleConnectionHttpClient instance. The status updater combines a connection check on the
 * camera's address, a disconnection listener wrapping that check, and a network monitor, and it
 * receives the caller's boot flag unchanged.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.text.TextUtils;

import com.torterex.wsdk.domain.camera.SingleConnectionHttpClient;
import com.torterex.wsdk.domain.camera.WifiDisconnectionListener;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.camera.status.IStatusUpdater;

/**
 * Default WifiSetupFactory which uses the {@link SingleConnectionHttpClient} and the
 * {@link DefaultWifiConnectionCheck} for a Wifi Connection.
 */
public class DefaultWifiSetupFactory implements IWifiSetupFactory {

    @Override
    public ICameraCommandSender createWifiCommandSender(Context context, String cameraId,
            String cameraIpAddress) {
        return new GpControlHttpCommandSender(context, cameraId, cameraIpAddress, SingleConnectionHttpClient.Instance);
    }

    @Override
    public IStatusUpdater createWifiStatusUpdater(Context context, String cameraId,
            String cameraIpAddress, boolean forceBootStatusUpdater) {
        // TextUtils.isEmpty covers both null and "", so either case falls back to the fixed
        // address and the check below never gets an empty one.
        if (TextUtils.isEmpty(cameraIpAddress)) {
            // when we don't have an IpAddress, use the AP-IP-Address
            cameraIpAddress = "10.5.5.9";
        }
        // This uses the possibly replaced address, while createWifiCommandSender passes the
        // caller's address through unchanged.
        final DefaultWifiConnectionCheck wifiConnectionCheck = new DefaultWifiConnectionCheck(context, cameraIpAddress);
        final WifiDisconnectionListener disconnectionListener
                = new WifiDisconnectionListener(context, cameraId, wifiConnectionCheck);
        final CameraNetworkMonitorImpl cameraNetworkMonitor = new CameraNetworkMonitorImpl(context);
        return new GpControlHttpStatusUpdater(context, cameraId, disconnectionListener,
                cameraNetworkMonitor, SingleConnectionHttpClient.Instance, forceBootStatusUpdater);
    }

}
