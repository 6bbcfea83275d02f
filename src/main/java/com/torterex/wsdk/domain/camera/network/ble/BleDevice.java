/*
 * Wraps one Android BluetoothDevice in a GATT connection whose connect and disconnect calls block
 * the caller on a CountDownLatch until the nested GattCallback reports the outcome through a
 * shared status builder. Connect posts connectGatt to a handler thread, the callback starts
 * service discovery once the link is up, and the end of discovery releases the waiting caller. A
 * single atomic flag keeps connect, disconnect and finish from overlapping and also holds back
 * GATT requests, which reach the BleGattRequestQueue only while the link is ready. Connection
 * changes are announced as local broadcasts, and characteristic callbacks are passed on to the
 * registered listeners on the handler thread.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * BleDevice object represents a bluetooth device.
 * <p>
 * BleDevice provides APIs to connect and disconnect to the device, as well
 * as to add and remove characteristic listeners and execute requests on the device.
 */
public class BleDevice implements IBleDeviceCharacteristicObservable {
    private static final String TAG = BleDevice.class.getSimpleName();
    private static final boolean DEBUG_LOG_CONNECTION = true;
    private static final boolean DEBUG_LOG_GATT_IO = false;
    /**
     * Minimum spacing between posted connect attempts, enforced by getNextRequestTimeMs.
     */
    private static final int REQUEST_INTERVAL_MS = 1000;

    public static final String UNKNOWN_ADDRESS = "";
    /**
     * Built by the private constructor with no device, context or handler, so connect() on it
     * returns the remote-device-not-found error from prepareConnect.
     */
    public static final BleDevice EMPTY = new BleDevice();

    /**
     * Carried by both the connected and the disconnected broadcast; receivers tell them apart by
     * EXTRA_CONNECTED.
     */
    public static final String ACTION_CONNECTION_STATE_CHANGED = BleDevice.class.getName() + ".CONNECTION_STATE_CHANGED";

    /**
     * Same key string as the platform's BluetoothDevice.EXTRA_DEVICE, so receivers can read the
     * device with either constant.
     */
    public final static String EXTRA_DEVICE = "android.bluetooth.device.extra.DEVICE";
    public final static String EXTRA_CONNECTED = "CONNECTED";
    public final static String EXTRA_DISCONNECT_REQUESTED = "DISCONNECT_REQUESTED";
    public final static String EXTRA_DISCONNECT_REASON = "DISCONNECT_REASON";

    /**
     * Broadcasts go only through LocalBroadcastManager, so receivers must register this filter
     * there and not with the Context.
     */
    public static IntentFilter createStateChangeIntentFilter() {
        return new IntentFilter(ACTION_CONNECTION_STATE_CHANGED);
    }

    private final Context mContext;
    private final BluetoothManager mBluetoothManager;
    private final LocalBroadcastManager mLocalBroadcastManager;
    private final HandlerThread mExecutionThread;
    private final Handler mExecutionHandler;
    private final BluetoothDevice mDevice;
    private final GattCallback mGattCallback;
    private final BleGattRequestQueue mRequestQueue;

    private final CopyOnWriteArrayList<IBleDeviceCharacteristicListener> mCharacteristicListeners;
    private final AtomicBoolean mConnectionChangeRequestPending; // protects connect/disconnect happening at the same time
    /**
     * Set true only after services were discovered successfully in connectOnce; cleared by the
     * callback on any disconnect and on a failed connect.
     */
    private boolean mIsConnectedAndReady;
    private boolean mIsFinished;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set by disconnect() or setDoNotReconnect and consumed by the disconnected callback, which
     * reports it as EXTRA_DISCONNECT_REQUESTED.
     */
    private AtomicBoolean mDoNotReconnect = new AtomicBoolean(false);
    /**
     * Starts at zero, so the first delta is huge and the first connect attempt is posted with no
     * delay.
     */
    private long mLastRequestTimeMs;
    /**
     * Starts at zero, which matches neither constant, so the first event of either kind is always
     * broadcast.
     */
    private int mLastConnectionStateChangeEvent;
    private final static int LAST_CONNECTION_STATE_EVENT_DISCONNECTED = 1;
    private final static int LAST_CONNECTION_STATE_EVENT_CONNECTED = 2;
    /**
     * Holds the newest delayed close or cleanup runnable so the disconnected callback can cancel
     * its delay and run it at once.
     */
    private final AtomicReference<Runnable> mPendingScheduledWork = new AtomicReference<>();
    /**
     * Used both as the delay for scheduled closes and as the wait when a failed connect tears the
     * link down.
     */
    private final int mDisconnectTimeoutMs = BleConnectionSettings.DEFAULT.DisconnectTimeoutMs;

    // empty device constructor
    private BleDevice() {
        // The other final fields stay null, but the listener list and the flag are still created
        // so listener calls and the connect checks do not hit null.
        this.mContext = null;
        this.mLocalBroadcastManager = null;
        this.mExecutionThread = null;
        this.mExecutionHandler = null;
        this.mDevice = null;
        this.mGattCallback = null;
        this.mRequestQueue = null;
        this.mCharacteristicListeners = new CopyOnWriteArrayList<>();
        this.mConnectionChangeRequestPending = new AtomicBoolean(false);
        this.mIsConnectedAndReady = false;
        this.mIsFinished = false;
        this.mBluetoothManager = null;
    }

    /**
     * Creates a dedicated execution thread for this device.
     */
    public BleDevice(Context context, BluetoothDevice bluetoothDevice) {
        this(context, bluetoothDevice, null);
    }

    BleDevice(Context context, BluetoothDevice bluetoothDevice, Handler handler) {
        this.mContext = context;
        this.mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        // Only a thread created here is quit by cleanup(); a supplied handler leaves
        // mExecutionThread null and is never stopped by this class.
        if (handler == null) {
            mExecutionThread = new HandlerThread("BleDevice Execution Thread");
            mExecutionThread.start();
            mExecutionHandler = new Handler(mExecutionThread.getLooper());
        } else {
            mExecutionThread = null;
            mExecutionHandler = handler;
        }
        this.mDevice = bluetoothDevice;
        mBluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // createGattCallback reads mExecutionHandler, so this must come after the handler is
        // assigned.
        mGattCallback = createGattCallback();
        mRequestQueue = new BleGattRequestQueue();
        mCharacteristicListeners = new CopyOnWriteArrayList<>();
        mConnectionChangeRequestPending = new AtomicBoolean(false);
        mIsConnectedAndReady = false;
        mIsFinished = false;
    }

    /**
     * Quitting the looper means anything later posted to mExecutionHandler, including listener
     * dispatch and scheduled closes, no longer runs.
     */
    void cleanup() {
        Log.d(TAG, this + ": cleanup");
        if (mExecutionThread != null && mExecutionThread.isAlive()) {
            mExecutionThread.quit();
        }
    }

    public void addCharacteristicListener(IBleDeviceCharacteristicListener listener) {
        // The lock makes contains and add one step, so two threads adding the same listener cannot
        // both insert it; remove needs no lock on the copy-on-write list.
        synchronized (mCharacteristicListeners) {
            if (mCharacteristicListeners.contains(listener)) {
                Log.d(TAG, "addConnectionListener(): characteristic listener already exists: " + listener);
            } else {
                mCharacteristicListeners.add(listener);
            }
        }
    }

    public void removeCharacteristicListener(IBleDeviceCharacteristicListener listener) {
        mCharacteristicListeners.remove(listener);
    }

    public String getBluetoothAddress() {
        return mDevice.getAddress();
    }

    /**
     * Counts as connected when a gatt exists and the system state is anything but DISCONNECTED, so
     * CONNECTING and DISCONNECTING pass; a false result also quits the owned thread.
     */
    boolean checkBluetoothConnected() {
        if ((getGatt() != null) && (mBluetoothManager != null &&
                                    (mBluetoothManager.getConnectionState(mDevice, BluetoothProfile.GATT) != BluetoothProfile.STATE_DISCONNECTED))) {
            return true;
        }
        Log.d(TAG, "finish(): gatt not connected!!!!!...Cleaning up immediately!!!");
        cleanup();
        return false;
    }

    /**
     * Irreversible: the flag is never released here, so later connect or disconnect calls get BUSY
     * or RESOURCES_FINISHED and requests are refused; cleared listeners receive no further
     * callbacks.
     */
    public void finish() {
        // do not allow a connect or disconnect
        mConnectionChangeRequestPending.set(true);
        mIsFinished = true;
        mCharacteristicListeners.clear();
        if (!checkBluetoothConnected()) {
            Log.d(TAG, "finish(): gatt not connected!!!!!...Cleaning up immediately!!!");
            cleanup();
            return;
        }
        BluetoothGatt gatt = getGatt();
        // Scheduled before the disconnect so the disconnected callback finds the pending runnable
        // and runs it at once; if no callback arrives it runs after mDisconnectTimeoutMs.
        scheduleCleanup(gatt);
        disconnectGatt(gatt);
    }

    boolean hasCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        // Looks up the service on mBluetoothGatt, which is only set after a successful connect.
        return !BleGattUtils.isNull(BleGattUtils.getServiceCharacteristic(mBluetoothGatt, serviceUuid, characteristicUuid));
    }

    Handler getExecutionHandler() {
        return mExecutionHandler;
    }

    public boolean isConnected() {
        return mIsConnectedAndReady;
    }

    /**
     * The flag taken in prepareConnect is released by finishConnect whatever connectOnce returns;
     * when prepareConnect fails the flag was not taken by this call and is left alone.
     */
    public BleConnectionStatus connect(int timeoutMs) {
        BleConnectionStatus status;
        status = prepareConnect();
        if (!status.isSuccess()) {
            return status;
        }
        status = connectOnce(timeoutMs);
        if (status.isSuccess()) {
            // sendConnectedEvent drops a repeat if the last broadcast was already a connected
            // event.
            sendConnectedEvent();
        }
        finishConnect();
        return status;
    }

    public BleConnectionStatus connect() {
        return connect(BleConnectionSettings.DEFAULT.ConnectTimeoutMs);
    }

    private BleConnectionStatus prepareConnect() {
        if (mIsFinished) {
            return BleConnectionStatus.Builder.createError(BleErrorEnum.RESOURCES_FINISHED, "finish() already called on BleDevice");
        } else if (mDevice == null) {
            return BleConnectionStatus.Builder.createError(-902, "Remote device not found");
        }
        // Only one caller can move the flag from false to true; for example, a connect started
        // while disconnect(int) is waiting returns BUSY at once.
        boolean canConnect = mConnectionChangeRequestPending.compareAndSet(false, true);
        if (DEBUG_LOG_CONNECTION) {
            Log.d(TAG, "connect():" + this + " mDevice = " + mDevice + ", mConnectionChangeRequestPending= " +
                       mConnectionChangeRequestPending);
            Log.d(TAG, "connect: canConnect= " + canConnect);
            Log.d(TAG, "connect(): thread=" + Thread.currentThread().getName() + " canConnect = " + canConnect);
        }
        if (!canConnect) {
            return BleConnectionStatus.Builder.createError(BleErrorEnum.BUSY, "Connect/Disconnect pending");
        }
        return BleConnectionStatus.SUCCESS;
    }

    private BleConnectionStatus connectOnce(int timeoutMs) {
        BleConnectionStatus status;
        // Released by onServicesDiscovered, by a failure path in onConnectionStateChange, or by
        // the runnable below when connectGatt returns null.
        final CountDownLatch connectLatch = new CountDownLatch(1);
        BleConnectionStatus.Builder bleConnectionStateBuilder = new BleConnectionStatus.Builder();
        // Registered before the connect is posted so a callback arriving early still writes into
        // this builder.
        mGattCallback.prepareForConnect(bleConnectionStateBuilder, connectLatch);
        // Preset error that remains the result unless a callback sets success or another error
        // before the wait ends.
        bleConnectionStateBuilder.setError(BleErrorEnum.TIMEOUT, "Timeout");
        // Posting may be delayed by up to REQUEST_INTERVAL_MS, e.g. 700 ms when the previous
        // attempt was 300 ms ago, and that delay counts against timeoutMs because the wait below
        // starts at once.
        postRequestToHandler(new Runnable() {
            @Override
            public void run() {
                // autoConnect is false, so Android makes a direct connection attempt rather than
                // waiting in the background for the device.
                BluetoothGatt gatt = mDevice.connectGatt(mContext, false, mGattCallback);
                bleConnectionStateBuilder.setGatt(gatt);
                if (gatt == null) {
                    Log.e(TAG, "connectOnce: unable to connect GATT");
                    bleConnectionStateBuilder.setError(BleErrorEnum.BLE_NOT_AVAILABLE, "Unable to start connect request");
                    connectLatch.countDown();
                }
            }
        });
        boolean connectFinished;
        try {
            // Returns false when timeoutMs elapses before the latch is released.
            connectFinished = connectLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted while waiting for connection", e);
            // Restores the interrupt status so callers up the stack can still see it.
            Thread.currentThread().interrupt();
            connectFinished = false;
        }
        if (DEBUG_LOG_CONNECTION) {
            if (!connectFinished) {
                Log.w(TAG, "connectOnce(): connect timer expired");
            }
        }

        // Read only after the wait; it is set by the posted runnable once connectGatt has run.
        BluetoothGatt gatt = bleConnectionStateBuilder.getGatt();
        status = bleConnectionStateBuilder.build();

        // On success the gatt becomes the device's own and the request queue starts; requests
        // still wait for the flag to be released in finishConnect.
        if (status.isSuccess()) {
            mBluetoothGatt = gatt;
            mIsConnectedAndReady = true;
            mRequestQueue.start();

        } else {
            mIsConnectedAndReady = false;
            // After a timeout the callback still holds this builder and latch; finishConnect swaps
            // in the sentinels so later callbacks no longer write to a finished attempt.
            if (!connectFinished) {
                mGattCallback.finishConnect();
            }
            // Tears down the half-open link, waiting up to mDisconnectTimeoutMs and closing the
            // gatt directly if no disconnected callback arrives.
            disconnectAndWait(gatt, mDisconnectTimeoutMs);
        }
        return status;
    }

    private void finishConnect() {
        mConnectionChangeRequestPending.set(false);
    }

    /**
     * Non-blocking: returns success right after asking for the disconnect, while closing the gatt
     * and releasing the flag happen later.
     */
    public BleConnectionStatus disconnect() {
        boolean canDisconnect;
        canDisconnect = mConnectionChangeRequestPending.compareAndSet(false, true);
        if (DEBUG_LOG_CONNECTION) {
            Log.d(TAG,
                    "disconnect():" + this + " calling thread=" + Thread.currentThread().getName() + " canDisconnect = " + canDisconnect);
        }
        if (!canDisconnect) {
            return BleConnectionStatus.Builder.createError(BleErrorEnum.BUSY, "Connect/Disconnect pending");

        } else if (!isGattAvailable()) {
            mConnectionChangeRequestPending.set(false);
            Log.d(TAG, "disconnect(): camera not connected");
            return BleConnectionStatus.Builder.createSuccess();
        }
        // Makes the coming disconnected broadcast report EXTRA_DISCONNECT_REQUESTED as true.
        mDoNotReconnect.set(true);
        BluetoothGatt gatt = getGatt();
        // Passing true keeps the flag held until the gatt is closed, either by the disconnected
        // callback running this runnable or by the delay expiring.
        scheduleCloseGatt(gatt, true);
        disconnectGatt(gatt);
        return BleConnectionStatus.Builder.createSuccess();

    }

    /**
     * Blocking variant; a timeout of zero or less falls back to the non-blocking disconnect().
     */
    public BleConnectionStatus disconnect(int timeoutMs) {
        if (timeoutMs <= 0) {
            return disconnect();
        }
        boolean canDisconnect;
        canDisconnect = mConnectionChangeRequestPending.compareAndSet(false, true);
        if (DEBUG_LOG_CONNECTION) {
            Log.d(TAG, "disconnect(): calling thread=" + Thread.currentThread().getName() + " canDisconnect = " + canDisconnect);
        }
        if (!canDisconnect) {
            return BleConnectionStatus.Builder.createError(BleErrorEnum.BUSY, "Connect/Disconnect pending");
        } else if (!isGattAvailable()) {
            mConnectionChangeRequestPending.set(false);
            Log.w(TAG, "disconnect(): camera not connected");
            return BleConnectionStatus.Builder.createSuccess();
        }
        mDoNotReconnect.set(true);
        // The flag is released right after the wait, whether or not the disconnected callback
        // arrived in time.
        BleConnectionStatus status = disconnectAndWait(getGatt(), timeoutMs);
        mConnectionChangeRequestPending.set(false);
        return status;
    }

    /**
     * Lets a caller mark the next disconnect as requested without starting one.
     */
    public void setDoNotReconnect(boolean doNotReconnect) {
        Log.d(TAG, "setDoNotReconnect: " + doNotReconnect);
        mDoNotReconnect.set(doNotReconnect);
    }

    /**
     * Unlike connectOnce, the builder gets no preset error, so the result reflects only what the
     * disconnected callback set, if it ran in time.
     */
    private BleConnectionStatus disconnectAndWait(BluetoothGatt gatt, int timeoutMs) {
        final CountDownLatch latch = new CountDownLatch(1);
        BleConnectionStatus.Builder bleConnectionStateBuilder = new BleConnectionStatus.Builder();
        // Registered before disconnecting so the callback cannot fire before the builder and latch
        // are in place.
        mGattCallback.prepareForDisconnect(bleConnectionStateBuilder, latch);

        disconnectGatt(gatt);

        boolean disconnectFinished;
        try {
            disconnectFinished = latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted while waiting for disconnect", e);
            Thread.currentThread().interrupt();
            disconnectFinished = false;
        }
        if (!disconnectFinished) {
            Log.w(TAG, "disconnect(): disconnect timer expired");
            // Without a callback the gatt would stay open, so it is closed here, which also
            // finishes the request queue.
            closeGatt(gatt);
        }
        return bleConnectionStateBuilder.build();
    }

    /**
     * The reference keeps only the newest runnable; the handler runs it after mDisconnectTimeoutMs
     * unless cancelScheduledCloseGatt takes it first.
     */
    void scheduleCloseGatt(final BluetoothGatt gatt, final boolean resetConnectionPendingState) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                closeGatt(gatt);
                if (resetConnectionPendingState) {
                    mConnectionChangeRequestPending.set(false);
                }
            }
        };
        mPendingScheduledWork.set(runnable);
        mExecutionHandler.postDelayed(runnable, mDisconnectTimeoutMs);
    }

    // final call to finish the job and close the gatt if available
    void scheduleCleanup(final BluetoothGatt gatt) {
        // Closes the gatt and releases the flag, then quits the owned thread after
        // BleConfig.getFinishDelayMs; after that nothing posted to the handler runs.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                closeGatt(gatt);
                mConnectionChangeRequestPending.set(false);
                // final cleanup runs after a delay
                mExecutionHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cleanup();
                    }
                }, BleConfig.getFinishDelayMs());
            }
        };

        mPendingScheduledWork.set(runnable);
        mExecutionHandler.postDelayed(runnable, mDisconnectTimeoutMs);
    }

    /**
     * getAndSet(null) hands a pending runnable out at most once, and removeCallbacks stops its
     * delayed run so the caller can run it immediately; returns null when nothing is pending.
     */
    Runnable cancelScheduledCloseGatt() {
        Runnable runnable = mPendingScheduledWork.getAndSet(null);
        if (runnable != null) {
            mExecutionHandler.removeCallbacks(runnable);
        }
        return runnable;
    }

    /**
     * Only requests the disconnect; the result arrives later in onConnectionStateChange.
     */
    void disconnectGatt(BluetoothGatt gatt) {
        if (gatt != null) {
            Log.d(TAG, "disconnectGatt: " + this);
            gatt.disconnect();
        }
    }

    /**
     * The request queue is finished even when gatt is null, so queued requests stop every time a
     * link is torn down.
     */
    void closeGatt(BluetoothGatt gatt) {
        if (gatt != null) {
            Log.d(TAG, "closeGatt: " + this);
            gatt.close();
        }
        mRequestQueue.finish();
    }

    /**
     * When the device is not ready the request is dropped and only logged; the caller gets no
     * signal.
     */
    public void executeRequest(final BleGattRequest request) {
        if (canProcessRequest()) {
            mRequestQueue.executeRequest(request, mBluetoothGatt, BleDevice.this);
        } else {
            Log.w(TAG, "executeRequest: " + request.getRequestType() + ":" + request.getRequestId() + ": device is not ready");
        }
    }

    /**
     * When the device is not ready, returns a CAMERA_NOT_READY result instead of blocking.
     */
    public BleGattResult executeRequestAndWait(final BleGattRequest request) {
        if (canProcessRequest()) {
            return mRequestQueue.executeRequestAndWait(request, mBluetoothGatt, BleDevice.this);
        } else {
            String message =
                    request.getRequestType() + ":" + request.getRequestId() + ": device is not ready";
            Log.w(TAG, "executeRequestAndWait: " + message);
            return new BleGattResult.Builder<>().setError(BleErrorEnum.CAMERA_NOT_READY, message).build();
        }
    }

    private boolean canProcessRequest() {
        Log.d(TAG, "canProcessRequest: isFinished=" + mIsFinished + ", isConnected=" +
                   isConnected() + ", mConnectionChangeRequestPending=" + mConnectionChangeRequestPending.get());
        // All three must hold; e.g. during disconnect() the flag stays held until the gatt is
        // closed, so requests are refused even while mIsConnectedAndReady is still true.
        return !mIsFinished && isConnected() && !mConnectionChangeRequestPending.get();
    }

    /**
     * The stamp is the call time, not the delayed run time; e.g. a call 400 ms after the previous
     * one gets 600 ms, and one 1500 ms later gets -500, clamped to 0.
     */
    private long getNextRequestTimeMs() {
        // delays the next request so that a minimum of REQUEST_INTERVAL_MS elapses between requests
        long currentTimeMs = System.currentTimeMillis();
        long deltaMs = currentTimeMs - mLastRequestTimeMs;
        mLastRequestTimeMs = currentTimeMs;
        long delayMs = REQUEST_INTERVAL_MS - deltaMs;
        if (delayMs < 0) {
            return 0;
        }
        return delayMs;
    }

    private void postRequestToHandler(Runnable request) {
        long delayMs = getNextRequestTimeMs();
        if (delayMs >= 0) {
            mExecutionHandler.postDelayed(request, delayMs);
        } else {
            mExecutionHandler.post(request);
        }
    }

    private void sendConnectedEvent() {
        Log.d(TAG, "sentConnectedEvent");
        // Locking on this makes the check and the update one step across the caller and callback
        // threads, so each kind is broadcast once until the other kind is sent.
        synchronized (this) {
            if (mLastConnectionStateChangeEvent == LAST_CONNECTION_STATE_EVENT_CONNECTED) {
                Log.w(TAG, "sendConnectedEvent: ignoring duplicate state change event");
                return;
            }
            mLastConnectionStateChangeEvent = LAST_CONNECTION_STATE_EVENT_CONNECTED;
        }
        Intent intent = new Intent(ACTION_CONNECTION_STATE_CHANGED);
        intent.putExtra(EXTRA_DEVICE, mDevice);
        intent.putExtra(EXTRA_CONNECTED, true);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    private void sendDisconnectedEvent(boolean disconnectRequested, int reason) {
        Log.d(TAG, "sendDisconnectedEvent: disconnectRequested = " + disconnectRequested);
        synchronized (this) {
            if (mLastConnectionStateChangeEvent == LAST_CONNECTION_STATE_EVENT_DISCONNECTED) {
                Log.w(TAG, "sendDisconnectedEvent: ignoring duplicate state change event");
                return;
            }
            mLastConnectionStateChangeEvent = LAST_CONNECTION_STATE_EVENT_DISCONNECTED;
        }
        Intent intent = new Intent(ACTION_CONNECTION_STATE_CHANGED);
        intent.putExtra(EXTRA_DEVICE, mDevice);
        intent.putExtra(EXTRA_CONNECTED, false);
        intent.putExtra(EXTRA_DISCONNECT_REQUESTED, disconnectRequested);
        // The raw GATT status passed to onConnectionStateChange.
        intent.putExtra(EXTRA_DISCONNECT_REASON, reason);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    GattCallback createGattCallback() {
        return new GattCallback(mContext, BleDevice.this, mExecutionHandler);
    }

    BluetoothGatt getGatt() {
        return mBluetoothGatt;
    }

    boolean isGattAvailable() {
        return (mBluetoothGatt != null);
    }

    /**
     * Receives the system's GATT events; a connect or disconnect waiter registers a builder and
     * latch pair, and the NULL_STATUS and NULL_LATCH sentinels mean nobody is waiting.
     * Characteristic events are copied and posted to the execution handler for the listeners.
     */
    static class GattCallback extends BluetoothGattCallback {

        private static final String TAG = "BleDevice.GattCallback";

        Context mContext;
        BleDevice mBleDevice;
        /**
         * Sentinel builder; writes to it reach no waiter, and comparing against it tells whether a
         * connect or disconnect is pending.
         */
        private BleConnectionStatus.Builder NULL_STATUS = new BleConnectionStatus.Builder();
        /**
         * Count zero, so countDown on the sentinel does nothing.
         */
        private CountDownLatch NULL_LATCH = new CountDownLatch(0);
        BleConnectionStatus.Builder mConnectStatus;
        BleConnectionStatus.Builder mDisconnectStatus;
        private CountDownLatch mConnectLatch;
        private CountDownLatch mDisconnectLatch;
        Handler mCallbackHandler;

        public GattCallback(Context context, BleDevice device, Handler callbackHandler) {
            mContext = context;
            mBleDevice = device;
            mConnectStatus = NULL_STATUS;
            mDisconnectStatus = NULL_STATUS;
            mConnectLatch = NULL_LATCH;
            mDisconnectLatch = NULL_LATCH;
            mCallbackHandler = callbackHandler;
        }

        void prepareForConnect(BleConnectionStatus.Builder connectStatus, CountDownLatch latch) {
            mConnectStatus = connectStatus;
            mConnectLatch = latch;
        }

        /**
         * Counts down before resetting, so calling it twice is harmless: the second call only
         * counts down NULL_LATCH.
         */
        void finishConnect() {
            mConnectLatch.countDown();
            mConnectStatus = NULL_STATUS;
            mConnectLatch = NULL_LATCH;
        }

        void prepareForDisconnect(BleConnectionStatus.Builder disconnectStatus, CountDownLatch latch) {
            mDisconnectStatus = disconnectStatus;
            mDisconnectLatch = latch;
        }

        void finishDisconnect() {
            mDisconnectLatch.countDown();
            mDisconnectStatus = NULL_STATUS;
            mDisconnectLatch = NULL_LATCH;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.d(TAG, "onConnectionStateChanged: connected, status=" + BleGattStatusCodeEnum.getConnectedStatusString(status));
                    // A link is not reported as connected until services are found; success is set
                    // in onServicesDiscovered, so a failure to start discovery fails the connect
                    // at once.
                    if (!gatt.discoverServices()) {
                        Log.e(TAG, "onConnectionStateChange: ****ERROR*** discover services failed....");
                        mConnectStatus.setError(BleErrorEnum.CONNECT_ERROR_SERVICE_DISCOVERY, status, "Error discovering services and characteristics");
                        finishConnect();
                    }
                } else {
                    Log.d(TAG, "onConnectionStateChanged: disconnected, status=" + BleGattStatusCodeEnum.getDisconnectedStatusString(status));
                    // CONNECTING and DISCONNECTING states are only logged.
                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        mBleDevice.mIsConnectedAndReady = false;
                        // getAndSet(false) consumes the flag so it applies to this single
                        // disconnect.
                        boolean disconnectRequested = mBleDevice.mDoNotReconnect.getAndSet(false);
                        // A disconnect during a pending connect is a connect failure; it returns
                        // before closing because connectOnce's failure path tears down the gatt,
                        // and no broadcast is sent.
                        if (mConnectStatus != NULL_STATUS) {
                            mConnectStatus.setError(BleErrorEnum.CONNECT_ERROR_SYSTEM_DISCONNECTED, status, "Error connecting to camera");
                            finishConnect();
                            return;
                        }
                        // A pending scheduled close or cleanup runs now, closing the gatt and
                        // releasing the flag; without one the gatt is closed here.
                        Runnable cancelledRunnable = mBleDevice.cancelScheduledCloseGatt();
                        if (cancelledRunnable != null) {
                            cancelledRunnable.run();
                        } else {
                            mBleDevice.closeGatt(gatt);
                        }
                        // Releases a caller blocked in disconnectAndWait with success.
                        if (mDisconnectStatus != NULL_STATUS) {
                            mDisconnectStatus.setSuccess();
                            finishDisconnect();
                        }
                        // Sent after the gatt is closed; a repeat disconnected event is dropped by
                        // sendDisconnectedEvent.
                        mBleDevice.sendDisconnectedEvent(disconnectRequested, status);
                    }
                }
            } catch (Throwable e) {
                // Exceptions are logged here and not thrown back into the Bluetooth callback.
                Log.e(TAG, "onConnectionStateChange: error", e);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(TAG, "onServicesDiscovered");
            // An empty service list counts as a failed connect.
            if ((gatt == null) || (gatt.getServices().size() == 0)) {
                Log.e(TAG, "handleServicesDiscovered: no GATT services found");
                mConnectStatus.setError(BleErrorEnum.CONNECT_ERROR_SERVICE_DISCOVERY, status, "No services found");
            } else {
                mConnectStatus.setSuccess();
            }
            // Always releases the connect waiter; if none is pending, the status went to the
            // sentinel.
            finishConnect();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // The value is read now, before posting, so the runnable delivers the bytes of this
            // event rather than whatever the characteristic holds when the handler runs.
            final byte[] value = characteristic.getValue();
            final UUID characteristicUuid = characteristic.getUuid();
            final UUID serviceUuid = characteristic.getService().getUuid();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Iterates a copy-on-write snapshot, so listeners added or removed during
                    // dispatch do not affect this pass, and one listener throwing does not stop
                    // the rest.
                    for (IBleDeviceCharacteristicListener listener : mBleDevice.mCharacteristicListeners) {
                        try {
                            listener.onCharacteristicRead(serviceUuid, characteristicUuid, status, value);
                        } catch (Throwable e) {
                            Log.e(TAG, "onCharacteristicRead: error calling listener", e);
                        }
                    }
                }
            };
            // Runs on the execution handler; once cleanup has quit the owned thread, these posts
            // are not run and the event is lost.
            mCallbackHandler.post(runnable);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // Only the identifiers and status are passed on; writes carry no value to listeners.
            final UUID characteristicUuid = characteristic.getUuid();
            final UUID serviceUuid = characteristic.getService().getUuid();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (IBleDeviceCharacteristicListener listener : mBleDevice.mCharacteristicListeners) {
                        try {
                            listener.onCharacteristicWrite(serviceUuid, characteristicUuid, status);
                        } catch (Throwable e) {
                            Log.e(TAG, "onCharacteristicWrite: error calling listener", e);
                        }
                    }
                }
            };
            mCallbackHandler.post(runnable);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is read when the notification arrives, as in onCharacteristicRead.
            final byte[] value = characteristic.getValue();
            final UUID characteristicUuid = characteristic.getUuid();
            final UUID serviceUuid = characteristic.getService().getUuid();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (IBleDeviceCharacteristicListener listener : mBleDevice.mCharacteristicListeners) {
                        try {
                            listener.onCharacteristicChanged(serviceUuid, characteristicUuid, value);
                        } catch (Throwable e) {
                            Log.e(TAG, "onCharacteristicChanged: error calling listener", e);
                        }
                    }
                }
            };
            mCallbackHandler.post(runnable);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            // The descriptor is identified through its parent characteristic and that
            // characteristic's service.
            final UUID descriptorUuid = descriptor.getUuid();
            final UUID characteristicUuid = descriptor.getCharacteristic().getUuid();
            final UUID serviceUuid = descriptor.getCharacteristic().getService().getUuid();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (IBleDeviceCharacteristicListener listener : mBleDevice.mCharacteristicListeners) {
                        try {
                            listener.onDescriptorWrite(serviceUuid, characteristicUuid, descriptorUuid, status);
                        } catch (Throwable e) {
                            Log.e(TAG, "onDescriptorWrite: error calling listener", e);
                        }
                    }
                }
            };
            mCallbackHandler.post(runnable);
        }
    }
}
