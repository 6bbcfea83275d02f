package com.torterex.wsdk.domain.camera.discover.contract;

public interface IConnectionListener {
    /**
     * Notifies of network specific connection status changes (A discoverable shall define what these mean)
     * @param status
     */
    void onConnectionStatusChanged(int status);

    /**
     * Called when WiFi pairing needs a code entered through the helper.
     */
    void onWifiPairingNeeded(IWifiPairingHelper helper, int failCount);
}
