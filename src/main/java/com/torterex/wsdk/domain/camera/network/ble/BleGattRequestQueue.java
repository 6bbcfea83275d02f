/*
 * Runs BleGattRequest objects one at a time on a single-thread executor and gives each one a
 * Handler on a dedicated HandlerThread for its timeout timer. start must be called before
 * executeRequest, because the handler and executor are null until then. start calls finish first,
 * so a restart shuts down the previous executor and thread before creating new ones.
 * executeRequestAndWait blocks the caller until the request's future yields a result.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queue of Bluetooth LE GATT requests. Requests are executed one at a time by a single thread executor,
 * while request timeouts are handled on a dedicated handler thread.
 */
class BleGattRequestQueue {
    private static final String TAG = BleGattRequestQueue.class.getSimpleName();

    private final static boolean DEBUG_DUMP_BUSY_QUEUE = true;
    private final static boolean DEBUG_LOG_REQUEST = false;

    private ExecutorService mRequestExecutor;
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    public BleGattRequestQueue() {
    }

    public void executeRequest(BleGattRequest request, BluetoothGatt gatt, IBleDeviceCharacteristicObservable resultsObservable) {
        // Assign the request to run in the thread pool
        request.prepare(mHandler, gatt, resultsObservable);
        request.setFuture(mRequestExecutor.submit(request));
    }

    public BleGattResult executeRequestAndWait(BleGattRequest request, BluetoothGatt gatt,
                                               IBleDeviceCharacteristicObservable resultsObservable) {
        executeRequest(request, gatt, resultsObservable);
        BleGattResult result = BleGattResult.FAIL;
        try {
            // getResult already turns an ExecutionException into an UNKNOWN_ERROR result, so this
            // catch handles interruption of the waiting thread and the CancellationException that
            // a cancelled future throws.
            result = request.getResult();
        } catch (Exception e) {
            Log.e(TAG, "executeRequestAndWait: error", e);
            result = new BleGattResult.Builder().setError(BleErrorEnum.UNKNOWN_ERROR, e.getMessage()).build();
        }
        return result;
    }

    public synchronized void start() {
        finish();
        mHandlerThread = new HandlerThread("BleGattRequestQueueHandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        Log.d(TAG, "Started handler thread " + mHandlerThread);
        mRequestExecutor = Executors.newSingleThreadExecutor();
        Log.d(TAG, "Started request executor " + mRequestExecutor);
    }

    public synchronized void finish() {
        if (mRequestExecutor != null && !mRequestExecutor.isShutdown()) {
            Log.d(TAG, "finish(): shutting down request executor: " + mRequestExecutor);
            // shutdownNow interrupts the running request, whose waitForResult then finishes with
            // INTERRUPTED, and queued requests never run.
            mRequestExecutor.shutdownNow();
        }
        if (mHandlerThread != null && mHandlerThread.isAlive()) {
            Log.d(TAG, "finish(): shutting down handler thread: " + mHandlerThread);
            // quit discards pending messages, so timeout runnables that are still posted will not
            // fire.
            mHandlerThread.quit();
        }
    }
}
