package com.torterex.wsdk.domain.camera.discover.contract;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.connect.model.ConnectionResult;

/**
 * Interface for all wireless network types (BLE, WiFi, etc) that need to be connected
 */
public interface IConnectable {

    /**
     * Execute connection procedure
     *
     * @param listener optional listener for connection process updates
     * @throws InterruptedException
     */
    ConnectionResult connect(IConnectionListener listener) throws InterruptedException;

    /**
     * Disconnect the connection. Behavior will vary by network type
     */
    void cancelConnection();

    /**
     * @return the network type that must be connected
     */
    GpNetworkType getNetworkType();

}
