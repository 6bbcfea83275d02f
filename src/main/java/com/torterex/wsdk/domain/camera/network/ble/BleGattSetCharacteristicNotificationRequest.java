/*
 * Turns notifications for one characteristic on or off in two steps. process writes the caller's
 * configuration bytes to the characteristic's configuration descriptor. Only when the device
 * confirms that write through onDescriptorWrite does the request call
 * setCharacteristicNotification to change local delivery. setNotificationState must be called
 * before process, because process reads the UUIDs and bytes it stores. process must run before the
 * callback, because it caches the characteristic the callback uses. The request finishes with
 * true, or with an error from whichever step fails.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

/**
 * Writes the client configuration descriptor of a characteristic and then
 * enables or disables local notifications for it.
 */

class BleGattSetCharacteristicNotificationRequest extends BleGattRequest<Boolean> implements IBleDeviceCharacteristicListener {
    private static final boolean DEBUG_LOG_REQUEST_V = false;
    /**
     * The descriptor that process looks up on the characteristic, and the only descriptor UUID
     * that onDescriptorWrite reacts to.
     */
    private static final UUID CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private UUID mServiceUuid;
    private UUID mCharacteristicUuid;
    private byte[] mConfigValue;
    /**
     * Cached by process so that onDescriptorWrite can pass the same characteristic to
     * setCharacteristicNotification.
     */
    private BluetoothGattCharacteristic mCharacteristic;

    public BleGattSetCharacteristicNotificationRequest() {
        this(BleConfig.getRequestTimeoutMs());
    }

    public BleGattSetCharacteristicNotificationRequest(int timeoutMs) {
        super("BleGattSetCharacteristicNotificationRequest", timeoutMs);
    }

    /**
     * Only stores its arguments; nothing is checked until process. If it is never called, the
     * UUIDs stay null, getServiceCharacteristic returns EMPTY_CHARACTERISTIC, and process ends
     * with INVALID_PARAMETERS.
     */
    public void setNotificationState(UUID serviceUuid, UUID charUuid, byte[] configValue) {
        this.mServiceUuid = serviceUuid;
        this.mCharacteristicUuid = charUuid;
        this.mConfigValue = configValue;
    }

    @Override
    protected void process() {
        mCharacteristic = BleGattUtils.getServiceCharacteristic(mGatt, mServiceUuid, mCharacteristicUuid);
        // Identity comparison works because getServiceCharacteristic returns the shared
        // EMPTY_CHARACTERISTIC instance, never null, for a null argument, a missing service or a
        // missing characteristic.
        if (mCharacteristic == BleGattUtils.EMPTY_CHARACTERISTIC) {
            String errMsg = "characteristic " + mCharacteristicUuid + " not found";
            Log.w(mRequestType, mDebugTag + errMsg);
            finishWithError(BleErrorEnum.INVALID_PARAMETERS, errMsg);
            return;
        }
        BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(CONFIG_DESCRIPTOR_UUID);
        if (descriptor == null) {
            Log.w(mRequestType, mDebugTag + " descriptor " + CONFIG_DESCRIPTOR_UUID + " not found");
            finishWithError(BleErrorEnum.INVALID_PARAMETERS, " descriptor " + CONFIG_DESCRIPTOR_UUID + " not found");
            return;
        }
        descriptor.setValue(mConfigValue);
        // A true return only starts the write; the request stays open until onDescriptorWrite
        // reports the outcome or the timeout ends it.
        if (!mGatt.writeDescriptor(descriptor)) {
            String errMsg = "writing descriptor " + mCharacteristicUuid + " failed ";
            Log.w(mRequestType, mDebugTag + errMsg);
            finishWithError(BleErrorEnum.GATT_WRITE_DESCRIPTOR_UNKNOWN_ERROR, errMsg);
        }
    }

    @Override
    public void onDescriptorWrite(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, int status) {
        Log.d(mRequestType, mDebugTag + "onDescriptorWrite: status = " + status);
        // Callbacks for other descriptors are ignored and leave the request waiting.
        if (!CONFIG_DESCRIPTOR_UUID.equals(descriptorUuid)) {
            return;
        }

        if (status != BluetoothGatt.GATT_SUCCESS) {
            String errMsg = "write descriptor returned error status " + status;
            Log.w(mRequestType, mDebugTag + errMsg);
            finishWithError(BleErrorEnum.gattWriteDescriptorStatusToErrorEnum(status), errMsg);
            return;
        }
        //Enable local notifications!

        boolean setNotificationResult = false;
        // Compared by content. Only values equal to the BluetoothGattDescriptor constant arrays
        // match. Any other value leaves the result false and ends
        // in error 5000.
        if (Arrays.equals(mConfigValue, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                || Arrays.equals(mConfigValue, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
            setNotificationResult = mGatt.setCharacteristicNotification(mCharacteristic, true);
        } else if (Arrays.equals(mConfigValue, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
            setNotificationResult = mGatt.setCharacteristicNotification(mCharacteristic, false);
        }

        if (setNotificationResult) {
            finishWithSuccess(true);
        } else {
            finishWithError(BleErrorEnum.GATT_WRITE_DESCRIPTOR_UNKNOWN_ERROR, "BLE set notification error: internal error occurred");
        }
    }
}
