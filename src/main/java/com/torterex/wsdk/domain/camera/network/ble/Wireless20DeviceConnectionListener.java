/*
 * Turns device connection callbacks into in-process local broadcasts and drives periodic reconnect
 * attempts. setDevice must come before start, which registers this object with the device and
 * creates the single-thread scheduler that reconnect uses; stop undoes both and cancels any
 * pending task. Connect and disconnect callbacks become broadcasts carrying a connected flag, an
 * address and a reason, which unpackBroadcast turns back into GpNetworkInfo for receivers built
 * with createIntentFilterForResult. reconnect schedules at most one ReconnectTask at a time,
 * guarded by the shared mScheduledFuture, and the task clears that reference when it ends.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Listener that implements disconnection monitoring functionality.  It uses an ExecutorService
 * to try and reconnect at intervals specified in {@link BleConnectionSettings} and report up to the
 * connection manager.
 */
public class Wireless20DeviceConnectionListener  implements IDisconnectionMonitor, IWireless20DeviceConnectionListener
{
    private static final String TAG = Wireless20DeviceConnectionListener.class.getSimpleName();
    private static final boolean DEBUG_LOG_CONNECTION = true;

    /**
     * Built from the class name; createIntentFilterForResult uses the same string, so its filter
     * matches only broadcasts sent by this class.
     */
    private static final String ACTION = Wireless20DeviceConnectionListener.class.getName() + "_CONNECTION_STATE_CHANGE";
    private static final String EXTRA_CONNECTED_BOOLEAN = "is_connected";
    private static final String EXTRA_BT_ADDRESS = "ble_address";
    private static final String EXTRA_REASON = "reason";

    private final Context mContext;
    private final LocalBroadcastManager mBroadcaster;
    /**
     * Holds the scheduled reconnect task or null, and is also the lock for the check-then-set
     * steps in reconnect, stop and cancelTask.
     */
    private final AtomicReference<ScheduledFuture> mScheduledFuture;

    private Wireless20Device mDevice;
    private BleConnectionSettings mConnectionSettings;
    private ScheduledExecutorService mExecutorService;


    /*package*/ static Intent createBroadcast(boolean connectionState, String bleAddress, int reason) {
        // Connect events pass reason 0; unpackBroadcast reads these same three keys back.
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_CONNECTED_BOOLEAN, connectionState);
        intent.putExtra(EXTRA_BT_ADDRESS, bleAddress);
        intent.putExtra(EXTRA_REASON, reason);

        return intent;
    }
    
    public Wireless20DeviceConnectionListener(Context context) {
        // Keeps the application context instead of the given one, so this object does not hold on
        // to a shorter-lived context.
        mContext = context.getApplicationContext();
        mBroadcaster = LocalBroadcastManager.getInstance(mContext);
        mScheduledFuture = new AtomicReference<>();
    }

    public void setDevice(Wireless20Device device) {
        // Must run before start, stop or reconnect, because those use mDevice and
        // mConnectionSettings without a null check.
        mDevice = device;
        mConnectionSettings = device.getConnectionSettings();
    }

    @Override
    public void start() {
        if (DEBUG_LOG_CONNECTION) {
            Log.d(TAG, "start");
        }
        mDevice.addConnectionListener(this);
        // A new executor is made on each start because stop shuts the old one down with
        // shutdownNow, after which it accepts no tasks.
        mExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void stop() {
        if (DEBUG_LOG_CONNECTION) {
            Log.d(TAG, "stop");
        }
        mDevice.removeConnectionListener(this);
        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
        }
        // Clearing the reference lets a reconnect after the next start schedule a new task instead
        // of being ignored.
        synchronized (mScheduledFuture) {
            ScheduledFuture previousFuture = mScheduledFuture.getAndSet(null);
            if (previousFuture != null) {
                previousFuture.cancel(true);
            }
        }
    }

    @Override
    public void reconnect() {
        if (DEBUG_LOG_CONNECTION) {
            Log.d(TAG, "reconnect");
        }

        synchronized (mScheduledFuture) {
            // A second reconnect while a task is pending is logged and ignored.
            if (mScheduledFuture.get() != null) {
                logConnectW("reconnect", "reconnect task already schedule....", null);
                return;
            }

            // The first attempt runs at once, then one every ConnectRetryWaitMs; with 2000 the
            // attempts start at 0, 2000, 4000 ms. A run that overruns delays the next one, and
            // runs never overlap.
            ScheduledFuture scheduledFuture =
                    mExecutorService.scheduleAtFixedRate(
                            new ReconnectTask(),
                            0,
                            mConnectionSettings.ConnectRetryWaitMs,
                            TimeUnit.MILLISECONDS);

            mScheduledFuture.set(scheduledFuture);
        }
    }

    @Override
    public void disconnect() {
        logConnectD("disconnect", "");
        if (mDevice != null) {
            mDevice.disconnect();
        }
    }

    @Override
    public IntentFilter createIntentFilterForResult() {
        return new IntentFilter(ACTION);
    }

    @Override
    public GpNetworkInfo unpackBroadcast(Intent intent) {
        // Missing extras default to not connected, reason 0 and a null address.
        GpNetworkInfo info = new GpNetworkInfo(
                GpNetworkType.BLE,
                intent.getBooleanExtra(EXTRA_CONNECTED_BOOLEAN, false),
                intent.getIntExtra(EXTRA_REASON, 0),
                intent.getStringExtra(EXTRA_BT_ADDRESS));

        return info;
    }

    @Override
    public void onDeviceConnected(Wireless20Device device) {
        logConnectD("onDeviceConnected", "");
        mBroadcaster.sendBroadcast(createBroadcast(true, device.getBluetoothAddress(), 0));
    }

    @Override
    public void onDeviceDisconnected(Wireless20Device device, int disconnectReason) {
        logConnectD("onDeviceDisconnected", "disconnectReason=" + disconnectReason);
        mBroadcaster.sendBroadcast(createBroadcast(false, device.getBluetoothAddress(), disconnectReason));
    }

    @Override
    public void onDeviceDisconnectedRetrying(Wireless20Device device, int disconnectReason) {
        String bleAddress = device.getBluetoothAddress();
        logConnectD("onDeviceDisconnectedRetrying", "disconnectReason=" + disconnectReason);
        // No disconnected-state broadcast is sent here; the rescan intent uses its own action, so
        // receivers using this class's filter do not see it.
        Intent rescanIntent = new Intent("gopro.intent.action.SCANNING_BLE_NETWORK");
        rescanIntent.putExtra("ble_mac", bleAddress);
        mBroadcaster.sendBroadcast(rescanIntent);
    }

    /**
     * Helper method to provide and log a message with a warning level
     * @param method Name of the method
     * @param message Message
     * @param throwable Exception that caused the event
     */
    private void logConnectW(String method, String message, Throwable throwable) {
        // Log messages go through the device and are dropped when no device is set.
        if (mDevice != null) {
            mDevice.logConnectW(method, message, throwable);
        }
    }

    /**
     * Helper method to provide and log a message with a debug level
     * @param method Name of the method
     * @param message Message
     */
    private void logConnectD(String method, String message) {
        if (mDevice != null) {
            mDevice.logConnectD(method, message);
        }
    }


    private class ReconnectTask implements Runnable {

        /**
         * The counters belong to one task, so each newly scheduled task counts from zero.
         */
        private int mRetries = 0;
        private int mRetryRestarts = 0;

        public ReconnectTask() {
        }

        private void cancelTask() {
            synchronized (mScheduledFuture) {
                ScheduledFuture previousFuture = mScheduledFuture.getAndSet(null);
                // cancel(false) lets the run that called this finish without being interrupted.
                previousFuture.cancel(false);
            }
        }

        @Override
        public void run() {
            try {
                Log.d(TAG, "reconnect.run");
                BleConnectionStatus reconnectStatus = mDevice.reconnect(true);
                if (reconnectStatus.isSuccess()) {
                    logConnectD("reconnect", "reconnect succeeded");
                    cancelTask();
                    return;
                } else if (mRetries >= mConnectionSettings.ReconnectRetries) {
                    logConnectD("reconnect", "reconnect failed. Retry restarts exceeded...Returning...");
                    cancelTask();
                    return;
                }

                mRetries++;
                // Bluetooth is restarted only for a fatal stack error, and only until
                // ReconnectBluetoothRestarts restarts have been used.
                if (BleErrorEnum.isFatalStackError(reconnectStatus.getSystemErrorCode()) &&
                        (mRetryRestarts < mConnectionSettings.ReconnectBluetoothRestarts)) {
                    Log.w(TAG, "reconnect(): restarting bluetooth");
                    BluetoothEnabler bluetoothEnabler = BluetoothEnabler.create(mContext, null);
                    // restartBluetooth gives half of its timeout to turning off and half to
                    // turning on, so BleEnableTimeoutMs 5000 gives each step 5000 ms. The call
                    // blocks the scheduler thread and holds back later attempts.
                    bluetoothEnabler.restartBluetooth(mConnectionSettings.BleEnableTimeoutMs * 2);
                    mRetryRestarts++;
                }
            } catch (Throwable throwable) {
                // The exception is caught here because a periodic task that throws is not run
                // again; this way the retries go on.
                logConnectW("reconnect", "Error occurred while reconnecting", throwable);
            }
        }
    }
}
