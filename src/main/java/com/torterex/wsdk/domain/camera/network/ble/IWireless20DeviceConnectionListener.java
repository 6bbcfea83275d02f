package com.torterex.wsdk.domain.camera.network.ble;

/**
 * Interface used by Wireless20DeviceConnectionListener to listen to events about connection states
 */
public interface IWireless20DeviceConnectionListener {
    /**
     * Notifies listener on connection established
     * @param device device that is now connected
     */
    void onDeviceConnected(Wireless20Device device);

    /**
     * Notifies listener on connection disconnected
     * @param device device that was now disconnected
     * @param disconnectReason reason why device was disconnected
     */
    void onDeviceDisconnected(Wireless20Device device, int disconnectReason);

    /**
     * Notifies listener on connection disconnected and reconnection is about to be retried
     * @param device device that was now disconnected
     * @param disconnectReason reason why device was disconnected
     */
    void onDeviceDisconnectedRetrying(Wireless20Device device, int disconnectReason);
}
