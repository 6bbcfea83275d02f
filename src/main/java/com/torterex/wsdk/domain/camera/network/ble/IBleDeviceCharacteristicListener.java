package com.torterex.wsdk.domain.camera.network.ble;

import java.util.UUID;

/**
 * Callbacks for characteristic and descriptor operations. Each is keyed by service and
 * characteristic UUID, so a listener matches on UUID pairs such as those in
 * SupportedNotificationCharacteristics.
 */
public interface IBleDeviceCharacteristicListener {

    /**
     * Called for write request to characteristic
     * @param serviceUuid characteristic's service uuid
     * @param characteristicUuid characteristic uuid
     * @param writeResult result of the write
     */
    void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid, int writeResult);

    /**
     * Called for descriptor write request to characteristic
     * @param serviceUuid characteristic descriptor's service uuid
     * @param characteristicUuid characteristic descriptor's characteristic uuid
     * @param descriptorUuid descriptor's uuid
     * @param writeResult result of the write
     */
    void onDescriptorWrite(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, int writeResult);

    /**
     * Called when the characteristic has been changed
     * @param serviceUuid characteristic service uuid
     * @param characteristicUuid characteristic uuid that has been changed
     * @param value value of the characteristic
     */
    void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] value);

    /**
     * Called for request to read from the characteristic
     * @param serviceUuid characteristic's service uuid
     * @param characteristicUuid characteristic uuid that was read from
     * @param readResult result of the read
     * @param value value of the read
     */
    void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid, int readResult, byte[] value);
}
