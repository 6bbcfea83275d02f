/*
 * Writes one byte array to a single characteristic and finishes when the device confirms the
 * write. process looks up the characteristic and starts the write, and onCharacteristicWrite maps
 * the reported status to success or an error. Requests are created only through Builder, whose
 * defaults supply the timeout and the payload.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.UUID;

/**
 * Writes the given data to the target characteristic.
 */

public class BleGattWriteCharacteristicRequest extends BleGattRequest<Boolean> implements IBleDeviceCharacteristicListener {
    private static final boolean DEBUG_LOG_REQUEST_V=false;

    private final UUID mServiceUuid;
    private final UUID mCharacteristicUuid;
    private final byte[] mData;

    private BleGattWriteCharacteristicRequest(String requestType, int timeoutMs, UUID serviceUuid,
                                              UUID characteristicUUID, byte[] data) {
        super(requestType, timeoutMs);
        mServiceUuid = serviceUuid;
        mCharacteristicUuid = characteristicUUID;
        mData = data;
    }

    @Override
    public void process() {
        BluetoothGattCharacteristic c = BleGattUtils.getServiceCharacteristic(mGatt, mServiceUuid, mCharacteristicUuid);
        // isNull covers both null and EMPTY_CHARACTERISTIC. For example, a Builder without
        // setUUIDs passes null UUIDs, getServiceCharacteristic returns the sentinel, and the
        // request ends with INVALID_PARAMETERS.
        if (BleGattUtils.isNull(c)) {
            String errMsg = "BLE write error: write characteristic " + mCharacteristicUuid + " not found";
            Log.w(mRequestType,mDebugTag+ errMsg);
            finishWithError(BleErrorEnum.INVALID_PARAMETERS, errMsg);
            return;
        }
        c.setValue(mData);
        // A true return only starts the write; the request stays open until onCharacteristicWrite
        // or its timeout ends it.
        if (!mGatt.writeCharacteristic(c)) {
            String errMsg = "BLE write error: internal error writing to characteristic " + mCharacteristicUuid;
            Log.e(mRequestType, mDebugTag + errMsg);
            finishWithError(BleErrorEnum.GATT_WRITE_UNKNOWN_ERROR, errMsg);
        }
    }

    @Override
    public void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid, int status) {
        // Only the characteristic UUID is compared, so callbacks for other characteristics leave
        // the request waiting.
        if (!mCharacteristicUuid.equals(characteristicUuid)) {
            return;
        }

        // Any status other than GATT_SUCCESS is translated through gattWriteStatusToErrorEnum, so
        // the caller sees an error enum instead of the raw status.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            String errMsg = " write characteristic error: status "+status;
            Log.w(mRequestType,mDebugTag+errMsg);
            finishWithError(BleErrorEnum.gattWriteStatusToErrorEnum(status), errMsg);
            return;
        }

        finishWithSuccess();
    }

    /**
     * Builder for BleGattWriteCharacteristicRequest.
     *
     */
    public static class Builder {
        private String mRequestType;
        private int mTimeoutMs;
        private UUID mServiceUUID;
        private UUID mWriteCharacteristicUUID;
        private byte[] mData;

        /**
         * The payload starts as ByteUtils.EMPTY_BYTES, so a request built without setData writes
         * that constant.
         */
        public Builder() {
            mTimeoutMs = BleConfig.getRequestTimeoutMs();
            mData = ByteUtils.EMPTY_BYTES;
        }

        public Builder setTimeout(int timeoutMs) {
            mTimeoutMs = timeoutMs;
            return this;
        }

        public Builder setRequestType(String requestType) {
            mRequestType = requestType;
            return this;
        }

        public Builder setUUIDs(UUID service, UUID writeChar) {
            mServiceUUID = service;
            mWriteCharacteristicUUID = writeChar;
            return this;
        }

        /**
         * Stores the caller's array reference directly, and the constructor keeps it the same way,
         * so changes made to the array before process runs are what get written.
         */
        public Builder setData(byte[] data) {
            mData = data;
            return this;
        }

        public BleGattWriteCharacteristicRequest build() {
            return new BleGattWriteCharacteristicRequest(mRequestType, mTimeoutMs, mServiceUUID, mWriteCharacteristicUUID, mData);
        }
    }
}
