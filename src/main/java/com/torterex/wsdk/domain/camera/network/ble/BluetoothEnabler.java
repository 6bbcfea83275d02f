package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.torterex.common.GPCommon;
import com.torterex.wsdk.domain.camera.GpVersion;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Class to help enable the bluetooth interface.
 */
public class BluetoothEnabler {

    /**
     * Status codes for callers; the enable and disable methods below report their outcome as
     * booleans instead.
     */
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_IN_PROGRESS = 1;

    private static final String TAG = BluetoothEnabler.class.getSimpleName();
    private static final boolean DEBUG_LOG = false;

    /**
     * isBleSupported treats any release at or above this version as supporting BLE.
     */
    private static final GpVersion BLE_MIN_ANDROID_SDK_VERSION = GpVersion.newInstance("5.1.0");

    /**
     * Placeholder with no context or adapter. enableAndWait and disableAndWait return false at
     * once on it, and finish only logs a warning.
     */
    public static final BluetoothEnabler EMPTY = new BluetoothEnabler(null, null, null);

    public static boolean isBleSupported() {
        return isBleSupported(Build.VERSION.RELEASE);
    }

    /**
     * Determines of this platform supports bluetooth low energy devices
     * @return true/false
     */
    /*package*/static boolean isBleSupported(String androidVersion) {
        GpVersion platformVersion = GpVersion.newInstance(androidVersion);
        return platformVersion.compareTo(BLE_MIN_ANDROID_SDK_VERSION) >= 0;
    }

    /**
     * Instance of listener that is notified when the bluetooth state changes
     */
    private BluetoothStateListener mListener;

    /**
     * Instance of the app context
     */
    private Context mContext;

    /**
     * Instance of bluetooth adapter
     */
    private BluetoothAdapter mAdapter;

    /**
     * Instance of receiver used to monitor bluetooth states
     */
    private BluetoothStateReceiver mReceiver;

    /**
     * Type of request that is currently pending
     */
    private volatile int mPendingRequestType;

    /**
     * Set when a request arrives mid-transition. ON means enable once the adapter reaches OFF, and
     * OFF means disable once it reaches ON.
     */
    private static final int PENDING_REQUEST_TYPE_NONE = 0;
    private static final int PENDING_REQUEST_TYPE_ON = 1;
    private static final int PENDING_REQUEST_TYPE_OFF = -1;

    /**
     * Handler thread for processing bluetooth requests
     */
    private HandlerThread mHandlerThread;

    /**
     * Handler used for processing bluetooth requests
     */
    private Handler mHandler;

    /**
     * Notifies listener that the bluetooth state has changed
     * @param newState if true indicates new state is enabled else disabled
     */
    private void notifyBluetoothStateChangeListener(boolean newState) {
        if (mListener != null) {
            // Listener exceptions are swallowed so that a failing callback cannot stop the
            // receiver from counting down the latch.
            try {
                mListener.onBluetoothStateChanged(newState);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Listener that is notified when the bluetooth state changes
     */
    public static interface BluetoothStateListener {

        /**
         * Called when bluetooth transitions from oneo state to another
         * @param newState new state to transition to
         */
        void onBluetoothStateChanged(boolean newState);
    }

    /**
     * Private, not to be used directly.  Construct with
     * {@link #create(Context, BluetoothStateListener)}
     */
    private BluetoothEnabler(Context context, BluetoothAdapter adapter, BluetoothStateListener listener) {
        mContext = context;
        mAdapter = adapter;
        mListener = listener;
    }

    /**
     * Creates an instance of BluetoothEnabler
     * @param context
     * @param listener
     * @return
     */
    public static BluetoothEnabler create(Context context, BluetoothStateListener listener) {
        // Returns null when the device has no Bluetooth adapter, so callers must check the result.
        // EMPTY is a separate non-null placeholder.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Log.e(TAG, "Bluetooth not available on this device!");
            return null;
        }
        return new BluetoothEnabler(context, adapter, listener);
    }

    /**
     * Enables bluetooth
     * @param timeoutMsecs length of time to wait for the transition to complete
     * @return
     * Returns 'true' if the 'enable' was successful, else 'false'
     */
    public synchronized boolean enableAndWait(int timeoutMsecs) {
        if (mContext == null || mAdapter == null) {
            return false;
        }

        int adapterState = mAdapter.getState();

        // Simple case, if it is enabled return it, else, wait for it to be enabled
        if (adapterState == BluetoothAdapter.STATE_ON) {
            return true;
        }

        // The receiver is registered before the change is requested so the state broadcast for the
        // transition cannot be missed.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        if (adapterState == BluetoothAdapter.STATE_TURNING_OFF) {
            mPendingRequestType = PENDING_REQUEST_TYPE_ON;
        }
        registerBroadcastReceiver(countDownLatch);

        switch (adapterState) {
            // Enable cannot be requested while the adapter is going down; the receiver calls
            // enable() on STATE_OFF and counts down the latch only once STATE_ON arrives. The
            // pending type is set before the receiver is registered.
            case BluetoothAdapter.STATE_TURNING_OFF:
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                // noop
                break;
            case BluetoothAdapter.STATE_OFF:
                // A refused enable() sends no broadcast, so the receiver is removed here rather
                // than left waiting.
                if (!mAdapter.enable()) {
                    Log.d(TAG, "enableAndWait: error enabling...");
                    unregisterBroadcastReceiver();
                    return false;
                }
                break;
            default:
                // noop
                break;
        }

        // The await result is ignored; the adapter state read afterwards decides the outcome. An
        // interrupt is logged and handled the same way as a timeout; the interrupt flag is kept.
        try {
            countDownLatch.await(timeoutMsecs, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            Log.e(TAG, "enableAndWait: error", e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }

        adapterState = mAdapter.getState();
        return adapterState == BluetoothAdapter.STATE_ON ? true: false;
    }

    /**
     * Restarts the bluetooth adapter
     * @param timeoutMsecs length of time to wait for the turn off/on transitions to complete
     * @return
     * Returns 'true' if the 'start' was successful, else 'false'
     */
    public synchronized boolean restartBluetooth(int timeoutMsecs) {
        // Each phase gets half the budget, so 10000 ms gives 5000 ms to turn off and 5000 ms to
        // turn on. Enable is skipped unless the adapter reached STATE_OFF.
        boolean result = disableAndWait(timeoutMsecs / 2);
        if (!result) {
            return result;
        }
        return enableAndWait(timeoutMsecs / 2);
    }

    /**
     * Disables bluetooth
     * @param timeoutMsecs length of time to wait for the transitions to complete.
     * @return
     * Returns 'true' if the 'disable' was successful, else 'false'
     */
    public synchronized boolean disableAndWait(int timeoutMsecs) {
        if (mContext == null || mAdapter == null) {
            return false;
        }

        int adapterState = mAdapter.getState();
        // Already off, so no receiver is registered.
        if (adapterState == BluetoothAdapter.STATE_OFF) {
            // Nothing to do
            return true;
        }

        CountDownLatch countDownLatch = new CountDownLatch(1);
        if (adapterState == BluetoothAdapter.STATE_TURNING_ON) {
            mPendingRequestType = PENDING_REQUEST_TYPE_OFF;
        }
        registerBroadcastReceiver(countDownLatch);

        switch (adapterState) {
            case BluetoothAdapter.STATE_ON:
                // Request disable
                if (!mAdapter.disable()) {
                    unregisterBroadcastReceiver();
                    return false;
                }
                break;
            // Disable cannot be requested mid-startup. The receiver calls disable() on STATE_ON
            // without counting down the latch, so the wait lasts until STATE_OFF.
            case BluetoothAdapter.STATE_TURNING_ON:
                // Wait for it to get to on, then disable; the pending type is set above
                break;
            // TURNING_OFF lands here; the coming STATE_OFF broadcast counts down the latch.
            default:
                break;
        }

        Log.d(TAG, "disableAndWait:  waiting...");

        try {
            countDownLatch.await(timeoutMsecs, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            Log.e(TAG, "disableAndWait: error", e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }

        adapterState = mAdapter.getState();
        return adapterState == BluetoothAdapter.STATE_OFF ? true: false;
    }

    /**
     * Register rceiver to monitor bluetooth state changes
     * @param countDownLatch used by caller to determine status of state change
     */
    private void registerBroadcastReceiver(CountDownLatch countDownLatch) {
        // Only one receiver exists at a time; a second call replaces the existing receiver and its
        // latch.
        if (mReceiver != null) {
            Log.w(TAG, "registerBroadcastReceiver: already registered");
            unregisterBroadcastReceiver();
        }

        mReceiver = new BluetoothStateReceiver(countDownLatch);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Broadcasts are delivered on a dedicated thread, so the receiver can run while the
        // calling thread blocks in await, even when that thread is the main thread.
        mHandlerThread = new HandlerThread("BluetoothEnablerHandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        mContext.registerReceiver(mReceiver, filter, null, mHandler);
    }

    /**
     * Unregister receiver to monitor bluetooth state changes
     */
    private void unregisterBroadcastReceiver() {
        if (mReceiver == null) {
            Log.w(TAG, "unregisterBroadcastReceiver: not registered");
            return;
        }

        Context context = mContext;
        GPCommon.safeUnregisterReceiver(context, mReceiver);
        mReceiver = null;
        // The thread is quit only after the receiver is unregistered, so no broadcast is
        // dispatched to a dead looper.
        mHandlerThread.quit();
        mHandlerThread = null;
        mHandler = null;
    }

    /**
     * Terminates any pending state changes and unregisters the state change broadcast receiver
     */
    public void finish() {
        // The wait methods leave the receiver registered unless a request is refused, so callers
        // end with finish.
        unregisterBroadcastReceiver();
    }

    /**
     * Receiver to monitor bluetooth state change
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {

        private final CountDownLatch mCountDownLatch;

        public BluetoothStateReceiver(CountDownLatch countDownLatch) {
            mCountDownLatch = countDownLatch;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                return;
            }

            // A missing extra reads as Integer.MIN_VALUE, which matches no case and is ignored.
            int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
            // Read once before the switch so the STATE_ON branch can clear the field and still act
            // on the earlier request.
            int requestType = mPendingRequestType;

            switch (newState) {
                case BluetoothAdapter.STATE_ON:
                    mPendingRequestType = PENDING_REQUEST_TYPE_NONE;
                    // For a deferred disable, the listener is not notified and the latch is left
                    // alone, so disableAndWait keeps waiting for STATE_OFF.
                    if (requestType == PENDING_REQUEST_TYPE_OFF) {
                        mAdapter.disable();
                        return;
                    }

                    notifyBluetoothStateChangeListener(true);
                    if (mCountDownLatch != null) {
                        mCountDownLatch.countDown();
                    }
                    break;

                case BluetoothAdapter.STATE_OFF:
                    notifyBluetoothStateChangeListener(false);
                    // The pending ON request stays set and is cleared when STATE_ON arrives.
                    if (requestType == PENDING_REQUEST_TYPE_ON) {
                        // WE not not clear pending request here, we should wait for on
                        mAdapter.enable();
                        return;
                    }
                    if (mCountDownLatch != null) {
                        mCountDownLatch.countDown();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
