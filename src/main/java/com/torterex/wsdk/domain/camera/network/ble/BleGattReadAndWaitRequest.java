package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Perform a Bluetooth LE GATT read request and process the result.
 * <p>
 * This request is executed pseudo-synchronously, while preserving the additional callbacks of
 * {BluetoothGattCallback}.
 * <p>
 * Typically this request will be executed using this class:
 * {@link BleGattRequestQueue#executeRequestAndWait(BleGattRequest, BluetoothGatt, IBleDeviceCharacteristicObservable)}
 */
public class BleGattReadAndWaitRequest extends BleGattRequest<byte[]> {
    private final static boolean DEBUG_LOG_REQUEST_V = false;

    protected UUID mReadServiceUUID;
    protected UUID mReadCharacteristicUUID;

    /**
     * Perform a Bluetooth LE GATT read request and process the result.
     *
     * @param requestType - type categorized with this BLE request
     */
    public BleGattReadAndWaitRequest(String requestType) {
        this(requestType, BleConfig.getRequestTimeoutMs());
    }

    /**
     * Perform a Bluetooth LE GATT read request and process the result.
     *
     * @param requestType - type categorized with this BLE request
     * @param timeoutInMs - override default timeout with this value
     */
    public BleGattReadAndWaitRequest(String requestType, int timeoutInMs) {
        super(requestType, timeoutInMs);
    }

    /**
     * This must be called before the request is queued, because onCharacteristicRead dereferences
     * the characteristic UUID.
     */
    public void setUUID(UUID service, UUID characteristic) {
        mReadServiceUUID = service;
        mReadCharacteristicUUID = characteristic;
    }

    /**
     * When this class is executed the following method will be called inside a background
     * thread. This is where the Bluetooth LE GATT operation should be performed.
     * This method needs to handle callbacks, timeouts, and errors and call
     * finishWithSuccess or finishWithError to mark the request as complete.
     */
    @Override
    protected void process() {
        // This runs on the queue's executor thread.
        BluetoothGattCharacteristic readCharacteristic = BleGattUtils.getServiceCharacteristic(mGatt,
                mReadServiceUUID,
                mReadCharacteristicUUID);

        if (BleGattUtils.isNull(readCharacteristic)) {
            String errorMessage = "characteristic " + mReadCharacteristicUUID + " not found";
            android.util.Log.w(mRequestType, mDebugTag + errorMessage);
            finishWithError(BleErrorEnum.INVALID_PARAMETERS, errorMessage);
            return;
        }

        // A true return only means the read was started. The request stays open until
        // onCharacteristicRead or the timeout finishes it.
        if (!mGatt.readCharacteristic(readCharacteristic)) {
            String errorMessage = "read on characteristic " + mReadCharacteristicUUID + " failed";
            android.util.Log.w(mRequestType, mDebugTag + errorMessage);
            finishWithError(BleErrorEnum.GATT_READ_UNKNOWN_ERROR, errorMessage);
        }
    }

    /**
     * This override is required for this specific GATT Read requests.
     */
    @Override
    public void onCharacteristicRead(UUID serviceUUID, UUID characteristicUUID,
                                     int status, byte[] characteristicData) {
        // While this request is registered, callbacks for other characteristics are ignored.
        // Matching uses the characteristic UUID alone; the service UUID is not compared.
        if (!mReadCharacteristicUUID.equals(characteristicUUID)) {
            return;
        }

        if (status != BluetoothGatt.GATT_SUCCESS) {
            String errorMessage = "Read error: " + status;
            android.util.Log.w(mRequestType, mDebugTag + errorMessage);
            // The raw status is offset into the GATT_READ range, so status 5 becomes 2005.
            finishWithError(BleErrorEnum.gattReadStatusToErrorEnum(status), errorMessage);
            return;
        }

        // The data array is passed through as the result without being copied here.
        finishWithSuccess(characteristicData);
    }
}
