package com.torterex.wsdk.domain.camera.network.ble;

import java.util.UUID;

/**
 * Base class for IBleDeviceCharacteristicListener.
 * <p>All callbacks are empty; subclasses override the ones they need.</p>
 */
public abstract class BleDeviceCharacteristicListenerBase implements IBleDeviceCharacteristicListener {

    protected boolean isCharacteristicEqual(UUID serviceUuid, UUID charUuid,
                                            UUID targetServiceUuid, UUID targetCharUuid) {
        return serviceUuid.equals(targetServiceUuid) && charUuid.equals(targetCharUuid);
    }

    @Override
    public void onCharacteristicChanged(UUID serviceUuid, UUID charUuid, byte[] value) {
        // Empty base implementation
    }

    @Override
    public void onCharacteristicRead(UUID serviceUuid, UUID charUuid, int status, byte[] value) {
        // Empty base implementation
    }

    @Override
    public void onCharacteristicWrite(UUID serviceUuid, UUID charUuid, int status) {
        // Empty base implementation
    }

    @Override
    public void onDescriptorWrite(UUID serviceUuid, UUID charUuid, UUID descriptorUuid, int status) {
        // Empty base implementation
    }
}
