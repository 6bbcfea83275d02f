package com.torterex.wsdk.domain.camera.network.ble;

/**
 * Source of IBleDeviceCharacteristicListener callbacks; the caller adds and removes listeners
 * explicitly.
 */
public interface IBleDeviceCharacteristicObservable {

    /**
     * Add listener that will receive notifications for device characteristic changes...
     * @param characteristicListener
     */
    void addCharacteristicListener(IBleDeviceCharacteristicListener characteristicListener);

    /**
     * Remove listener that will receive notifications for device characteristic changes...
     * @param characteristicListener
     */
    void removeCharacteristicListener(IBleDeviceCharacteristicListener characteristicListener);
}
