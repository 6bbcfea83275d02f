package com.torterex.wsdk.domain.camera.network.ble;

/**
 * Generic class for representing an Ble Command result. This means if a command fails, or
 * the packet failed to send, then result will exist.
 */
public class BleCommandResult
    {
    /**
     * Errors are negative. 0 means no error.
     */
    public static final int ERROR_BAD_INPUT = -1;

    public static final int ERROR_UNKNOWN = -100;
    public static final int ERROR_NOT_CONNECTED = -200;
    public static final int ERROR_SEND_FAILED = -201;

    /** Command got sent, but there was no response */
    public static final int ERROR_NO_RESPONSE = -202;

    /** Command got a response, but it was invalid and could not be parsed */
    public static final int ERROR_INVALID_RESPONSE = -203;

    public final boolean IsSuccess;
    public final int ErrorCode;
    public final String ErrorMessage;
    public final BlePacket Data;

    private BleCommandResult(boolean isSuccess, int errorCode, String errorMessage, BlePacket data)
        {
        IsSuccess = isSuccess;
        ErrorCode = errorCode;
        ErrorMessage = errorMessage;
        Data = data;
        }

    public static class Builder
        {
        private boolean mSuccess = false;
        private int mErrorCode = 0;
        private String mErrorMessage = "";
        private BlePacket mData;

        /**
         * Success carrying a payload.
         */
        public Builder setSuccess(BlePacket blePacket)
            {
            return setSuccess().setData(blePacket);
            }

        /**
         * Clears any earlier error but keeps mData.
         */
        public Builder setSuccess()
            {
            mSuccess = true;
            mErrorCode = 0;
            mErrorMessage = "";
            return this;
            }

        public Builder setData(BlePacket data)
            {
            mData = data;
            return this;
            }

        public Builder setError(int errorCode)
            {
            return setError(errorCode, "");
            }

        /**
         * Replaces any data with BlePacket.NULL. Whichever of setSuccess or setError is called
         * last decides the result.
         */
        public Builder setError(int errorCode, String errorMessage)
            {
            mSuccess = false;
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
            mData = BlePacket.NULL;
            return this;
            }

        /**
         * With no setter called, this builds a failure with code 0 and null Data.
         */
        public BleCommandResult build()
            {
            return new BleCommandResult(mSuccess, mErrorCode, mErrorMessage, mData);
            }
        }

    }
