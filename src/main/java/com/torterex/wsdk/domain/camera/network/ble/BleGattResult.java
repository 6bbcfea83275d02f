package com.torterex.wsdk.domain.camera.network.ble;

/**
 * Information about {@link BleGattRequest} result or status.
 * <p>
 *     {@link BleGattRequest} performs an asynchronous process but blocks until the process is finished. When the
 *     process is complete it will return a BleGattRequestResult.
 * </p>
 * <p>
 *     Use BleGattRequestResult.Builder to create a new BleGattRequestResult.
 * </p>
 */
public class BleGattResult<T> {

    /**
     * A shared fallback with error code -1. executeRequestAndWait starts from it until the real
     * result arrives.
     */
    public static BleGattResult FAIL = new Builder<>().setRequestType("").setRequestId("").setError(-1, "UNKNOWN_ERROR").build();
    /**
     * Representative of the BLE request type
     */
    private final String mRequestType;

    /**
     * Unique identifier to distinguish different requests of the same type
     */
    private final String mRequestId;
    /**
     * Status of the request. This is not the result status, but whether or not the request completed one way or the other.
     */
    private final boolean mIsComplete;
    /**
     * Information about the request. If an exception occurred while processing the request this field will be true,
     * and {@link #mErrorCode} and {@link #mErrorMessage} will describe that error in detail.
     */
    private final boolean mHasError;
    /**
     * Description of the error that occurred while processing the request. If an error occurred, this field will describe the error in detail.
     */
    private final int mErrorCode;
    /**
     * Description of the error that occurred while processing the request. If an error occurred, this field will describe the error in detail.
     */
    private final String mErrorMessage;
    /**
     * The arbitrary result, if any, of the request that completed.  If an error occurred, this field will be null.
     */
    private final T mResultData;


    /**
     * Create a new BleGattRequestResult. Use {@link Builder} to create instances of this class.
     */
    private BleGattResult(String requestType, String requestId, boolean isComplete, boolean hasError, int errorCode, String errorMessage, T resultData) {
        mRequestType = requestType;
        mRequestId = requestId;
        mIsComplete = isComplete;
        mHasError = hasError;
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mResultData = resultData;
    }

    public String getRequestType() {
        return mRequestType;
    }

    public String getRequestId() {
        return mRequestId;
    }

    /**
     * Whether this request actually retrieved a result yet.
     */
    public boolean isComplete() {
        return mIsComplete;
    }

    /**
     * Whether or not this request succeeded. If this request succeeded it will return data in getResultData.
     *
     * @return true if the request succeeded.
     */
    public boolean isSuccess() {
        // A result from a Builder on which setResult was never called is neither complete nor in
        // error, so isSuccess is false.
        return isComplete() && !hasError();
    }

    /**
     * @return If this request failed it will return an error code in getErrorCode.
     */
    public boolean hasError() {
        return mHasError;
    }

    /**
     * @see #getErrorMessage()
     */
    public int getErrorCode() {
        // -1 appears both in FAIL and on success results, so the code alone cannot tell them
        // apart; check hasError.
        return mErrorCode;
    }

    /**
     * The request builder will update {@link #mErrorMessage} when the request hasError.
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * If this request returned successfully, this field may contain specific data in the form of a generic object.
     */
    public T getResultData() {
        return mResultData;
    }

    /**
     * A static helper class for creating new {@link BleGattResult} instances.
     */
    public static class Builder<T> {
        private String mRequestType;
        private String mRequestId;
        private boolean mIsComplete;
        private boolean mHasError;
        private int mErrorCode;
        private String mErrorMessage;
        private T mResultData;

        public String getRequestType() {
            return mRequestType;
        }

        /**
         * Setters return the raw Builder, so a chain loses the type argument and build yields a
         * raw BleGattResult.
         */
        public Builder setRequestType(String requestType) {
            mRequestType = requestType;
            return this;
        }

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public String getRequestId() {
            return mRequestId;
        }

        public boolean isComplete() {
            return mIsComplete;
        }

        public Builder setError(int errorCode, String errorMessage) {
            return setResult(false, errorCode, errorMessage, null);
        }

        /**
         * Each call overwrites every outcome field, so the last call wins. Request type and id are
         * kept.
         */
        public Builder setResult(boolean isSuccess, int errorCode, String errorMessage, T resultData) {
            // set the complete and hasError members based on whether isSuccess is true or not
            mIsComplete = true;
            // isComplete is always true after this call, whether the outcome is success or error.
            mHasError = !isSuccess;
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
            // resultData is stored even when isSuccess is false; setError passes null.
            mResultData = resultData;
            return this;
        }

        public boolean hasError() {
            return mHasError;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public T getResultData() {
            return mResultData;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public BleGattResult<T> build() {
            // Each call makes a new snapshot, so later setter calls do not change results already
            // built.
            return new BleGattResult<>(mRequestType, mRequestId, mIsComplete, mHasError, mErrorCode, mErrorMessage, mResultData);
        }
    }
}
