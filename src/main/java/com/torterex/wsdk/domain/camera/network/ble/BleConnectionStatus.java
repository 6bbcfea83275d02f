/*
 * Carries the outcome of a BLE operation as an immutable value: a success flag, an error code, an
 * optional system error code and a debug message. Instances come only through the nested Builder,
 * whose static factories fill a fresh builder and call build(); the two public constants are made
 * by those same factories. The error code is turned into text through BleErrorEnum, while the
 * system code is formatted locally.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;

/**
 *  Immutable class to hold the result of a Ble operation.
 *  To create an instance use {@link BleConnectionStatus.Builder#createError(int, String)}
 *  or {@link BleConnectionStatus.Builder#createError(int, int, String)}
 *  or {@link BleConnectionStatus.Builder#createSuccess()}
 */
@SuppressWarnings("WeakerAccess")
public class BleConnectionStatus {
    /**
     * Built with system error code 0, so getSystemErrorCodeString() returns an empty string for
     * this constant.
     */
    public static final BleConnectionStatus UNKNOWN_ERROR = Builder.createError(-1, "Unknown Error");
    public static final BleConnectionStatus SUCCESS = Builder.createSuccess();

    private final boolean mIsSuccess;
    private final int mErrorCode;
    /**
     * Zero means no system code was given, which getSystemErrorCodeString() turns into an empty
     * string.
     */
    private final int mSystemErrorCode;
    private final String mDebugMessage;

    private BleConnectionStatus(boolean isSuccess, int errorCode, int systemErrorCode, String debugMessage) {
        mIsSuccess = isSuccess;
        mErrorCode = errorCode;
        mSystemErrorCode = systemErrorCode;
        mDebugMessage = debugMessage;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorCodeString() {
        return BleErrorEnum.getErrorString(mErrorCode);
    }

    public int getSystemErrorCode() {
        return mSystemErrorCode;
    }

    public String getSystemErrorCodeString() {
        // A system code of 0 yields an empty string; any other value, for example 5, yields
        // "STACK_RESULT_5".
        if (mSystemErrorCode == 0) {
            return "";
        } else {
            return "STACK_RESULT_" + mSystemErrorCode;
        }
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }

    /**
     * Used to construct a {@link BleConnectionStatus}
     */
    static class Builder {
        private boolean mIsSuccess;
        private int mErrorCode;
        private int mSystemErrorCode;
        private String mDebugMessage;
        /**
         * Stored by setGatt() and read by getGatt(), but build() does not pass it to the status it
         * creates.
         */
        private BluetoothGatt mBluetoothGatt;

        public static BleConnectionStatus createError(int errorCode, String debugMessage){
            // Delegates with system error code 0, the value that marks the system code as absent.
            return createError(errorCode,0,debugMessage);
        }

        public static BleConnectionStatus createError(int errorCode, int systemErrorCode, String debugMessage){
            return new Builder().setError(errorCode, systemErrorCode, debugMessage).build();
        }

        public static BleConnectionStatus createSuccess(){
            return new Builder().setSuccess().build();
        }

        /**
         * Leaves mSystemErrorCode as it was, which is 0 on a freshly created builder.
         */
        Builder setError(int errorCode, String debugMessage) {
            mIsSuccess = false;
            mErrorCode = errorCode;
            mDebugMessage = debugMessage;
            return this;
        }

        Builder setError(int errorCode, int systemErrorCode, String debugMessage) {
            mIsSuccess = false;
            mErrorCode = errorCode;
            mSystemErrorCode = systemErrorCode;
            mDebugMessage = debugMessage;
            return this;
        }

        /**
         * Clears every error field, so a builder that had setError() called on it still produces a
         * clean success.
         */
        Builder setSuccess(){
            mIsSuccess = true;
            mErrorCode = 0;
            mSystemErrorCode = 0;
            mDebugMessage = "";
            return this;
        }

        BluetoothGatt getGatt() {
            return mBluetoothGatt;
        }

        Builder setGatt(BluetoothGatt gatt) {
            mBluetoothGatt = gatt;
            return this;
        }

        /**
         * Each call creates a new instance from the current fields; later changes to the builder
         * do not affect statuses already built.
         */
        BleConnectionStatus build() {
            return new BleConnectionStatus(mIsSuccess, mErrorCode, mSystemErrorCode, mDebugMessage);
        }
    }
}
