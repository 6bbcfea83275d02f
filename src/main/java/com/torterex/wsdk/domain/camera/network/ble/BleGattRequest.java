package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * One GATT operation, run as a Callable on BleGattRequestQueue's executor. prepare must be called
 * first. call blocks until finish runs, which can come from process, a GATT callback, or the
 * timeout on the handler thread.
 */
public abstract class BleGattRequest<T> implements IBleDeviceCharacteristicListener,
        Callable<BleGattResult<T>> {
    private static final boolean DEBUG_LOG_REQUEST_V = false;
    protected final String mRequestType;
    protected final String mRequestId;
    protected final int mTimeoutMs;
    protected final String mDebugTag;
    /**
     * Result of the request: request information, state of the GATT request and error information.
     */
    protected BleGattResult.Builder<T> mResultData;
    protected Future<BleGattResult<T>> mFuture;
    protected CountDownLatch mRequestLatch;
    protected BleGattRequestQueue mGattRequestQueue;
    protected BluetoothGatt mGatt;
    protected IBleDeviceCharacteristicObservable mCharacteristicObserverable;
    private Handler mTimeoutHandler;
    /**
     * Handle the timeout for the request.
     */
    private Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    BleGattRequest(String requestType, String requestId, int timeoutInMs) {
        mRequestType = requestType != null ? requestType : "";
        mRequestId = requestId != null ? requestId : "";
        mDebugTag = "[" + requestId + "] ";
        mTimeoutMs = timeoutInMs;
        mResultData = new BleGattResult.Builder<>();
        mResultData.setRequestId(requestId);
        mResultData.setRequestType(requestType);
        mRequestLatch = new CountDownLatch(1);
    }

    /**
     * Perform a Bluetooth LE GATT operation and process the result.
     *
     * @param requestType - type categorized with this BLE request
     */
    public BleGattRequest(String requestType) {
        this(requestType, BleConfig.getRequestTimeoutMs());
    }

    /**
     * Perform a Bluetooth LE GATT operation and process the result.
     *
     * @param requestType - type categorized with this BLE request
     * @param timeoutInMs - override default timeout with this value.
     */
    public BleGattRequest(String requestType, int timeoutInMs) {
        // The id is the creating thread's id plus the wall-clock millis; for example, thread 12 at
        // 1000 ms gives "12-1000".
        this(requestType,
                Thread.currentThread().getId() + "-" + System.currentTimeMillis(),
                timeoutInMs);
    }

    /**
     * When this class is executed the following method will be called inside a background
     * thread. This is where the Bluetooth LE GATT operation should be performed.
     * This method needs to handle callbacks, timeouts, and errors and call
     * finishWithSuccess or finishWithError to mark the request as complete.
     */
    protected abstract void process();

    /**
     * This is a callable method used to execute the BLE request once it was added to a queue.
     */
    @Override
    public BleGattResult<T> call() {
        // The listener is registered before process so that a GATT callback arriving right after
        // the operation starts is not missed.
        mCharacteristicObserverable.addCharacteristicListener(this);
        // The timer starts before process so that a request whose process never finishes is still
        // released by the timeout.
        startTimeoutTimer();
        process();
        waitForResult();
        return mResultData.build();
    }

    String getRequestType() {
        return mRequestType;
    }

    /**
     * @return the unique identifier provided to the request
     */
    String getRequestId() {
        return mRequestId;
    }

    /**
     * Prepare this request for execution
     */
    void prepare(Handler handler, BluetoothGatt gatt,
                 IBleDeviceCharacteristicObservable observable) {
        // This must run before call, because startTimeoutTimer, finish and call dereference the
        // handler and observable set here.
        mGatt = gatt;
        mTimeoutHandler = handler;
        mCharacteristicObserverable = observable;
    }

    /**
     * Set the future of this request so that getResult can reference this future to return a result
     */
    @SuppressWarnings("unchecked")
    void setFuture(Future future) {
        mFuture = future;
    }

    Future getFuture() {
        return mFuture;
    }

    /**
     * Retrieve result
     */
    BleGattResult<T> getResult() throws InterruptedException {
        try {
            // This blocks until call returns. A cancelled future throws CancellationException,
            // which is not caught here and reaches the caller.
            return mFuture.get();
        } catch (ExecutionException e) {
            Log.w(mRequestType, mDebugTag + "getResult: error ", e);
            return new BleGattResult.Builder<T>()
                    .setResult(false, BleErrorEnum.UNKNOWN_ERROR, "Unexpected error:" + e.getMessage(), null)
                    .build();
        }
    }

    /**
     * Attempts to cancel execution of this task. This attempt will fail if the task has already completed, already
     * been cancelled, or could not be cancelled for some other reason. If successful, and this task has not started
     * when cancel is called, this task should never run. If the task has already started, the thread executing
     * this task is interrupted in an attempt to stop the task.
     *
     * @return false if the task could not be cancelled
     */
    public boolean cancelRequest() {
        android.util.Log.w(mRequestType, mDebugTag + ": cancelRequest");
        // cancel(true) interrupts a running call, and waitForResult turns that interrupt into an
        // INTERRUPTED result.
        boolean isCancelled = mFuture.cancel(true);
        mResultData.setError(BleErrorEnum.INTERRUPTED, "request cancelled");
        return isCancelled;
    }

    /**
     * Wait for the request to either timeout or finish executing and return a result
     */
    private void waitForResult() {
        try {
            // There is no timeout here. The posted timeout Runnable is what releases a request
            // that never gets a callback.
            mRequestLatch.await();
        } catch (Throwable error) {
            String errorMessage = mDebugTag + "waitForResult: interrupted";
            Log.w(mRequestType, mDebugTag + errorMessage);
            finishWithError(BleErrorEnum.INTERRUPTED, errorMessage);
            return;
        }
        // a request that is released without a result is treated as timed out
        if (!mResultData.isComplete()) {
            String errorMessage = mDebugTag + "waitForResult: timed out";
            Log.w(mRequestType, mDebugTag + errorMessage);
            finishWithError(BleErrorEnum.TIMEOUT, errorMessage);
        }
    }

    /**
     * Process and notify caller of a successful request
     */
    protected void finishWithSuccess() {
        finishWithSuccess(null);
    }

    protected void finishWithSuccess(T resultData) {
        // Success carries error code -1, so callers should test hasError rather than the code.
        finish(true, -1, null, resultData);
    }

    /**
     * Process and notify caller of a request error
     */
    protected void finishWithError(int errorCode, String errorMessage) {
        finish(false, errorCode, errorMessage, null);
    }

    /**
     * At this point the request has completed -- either successfully or due to an error.
     * Perform some final processing and notify the Bluetooth LE worker thread.
     */
    private void finish(boolean success, int errorCode, String errorMessage, T resultData) {
        // Order matters. The result is set before countDown so the waiting thread sees it when
        // await returns, and the listener is removed so later callbacks no longer reach this
        // request.
        stopTimeoutTimer();
        mResultData.setResult(success, errorCode, errorMessage, resultData);
        mCharacteristicObserverable.removeCharacteristicListener(this);
        mRequestLatch.countDown();
    }

    /**
     * Start the timeout for this request.
     */
    protected void startTimeoutTimer() {
        // This is posted on the queue's handler thread, so onTimeout runs there and not on the
        // executor thread.
        mTimeoutHandler.postDelayed(mTimeout, mTimeoutMs);
    }

    /**
     * Stop the timeout for this request.
     */
    protected void stopTimeoutTimer() {
        mTimeoutHandler.removeCallbacks(mTimeout);
    }

    /**
     * Called when a Bluetooth LE GATT request times out without being finished.
     */
    protected void onTimeout() {
        String errorMessage = mDebugTag + "timed out";
        android.util.Log.w(mRequestType, "onTimeout: " + errorMessage);
        finishWithError(BleErrorEnum.TIMEOUT, errorMessage);
    }

    protected boolean isComplete() {
        return mResultData.isComplete();
    }

    protected boolean hasError() {
        return mResultData.hasError();
    }

    @Override
    public void onCharacteristicChanged(UUID service, UUID characteristic, byte[] characteristicData) {
    }

    @Override
    public void onCharacteristicWrite(UUID service, UUID characteristic, int status) {
    }

    @Override
    public void onCharacteristicRead(UUID service, UUID characteristic, int status,
                                     byte[] characteristicData) {
    }

    @Override
    public void onDescriptorWrite(UUID service, UUID characteristic, UUID descriptor, int status) {
    }
}
