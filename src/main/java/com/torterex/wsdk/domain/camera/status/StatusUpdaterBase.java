/*
 * Links status updates for one network type and identifier to a disconnection monitor and to local
 * broadcasts. The first registered status command calls start, which starts connection monitoring
 * and doStart. Unregistering the last one calls stop, which runs doStop and, when asked, also
 * stops monitoring. While monitoring, a receiver turns matching monitor events into connection
 * broadcasts.
 */
package com.torterex.wsdk.domain.camera.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torterex.common.SafeStateObservable;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.network.CameraNetworkStatusReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for network specific status updaters.
 */
public abstract class StatusUpdaterBase implements IStatusUpdater{

    private final String TAG = getClass().getSimpleName();

    private final Context mContext;

    /**
     * Provides an observable list of registered status preferences
     */
    protected final SafeStateObservable<ICameraStatusCommand> mRegistered = new SafeStateObservable<>();

    private final IDisconnectionMonitor mDisconnectionMonitor;
    /**
     * Changed only through compareAndSet, so the receiver is registered at most once between
     * stops.
     */
    private final AtomicBoolean mConnectionMonitorStarted;
    private final GpNetworkType mNetworkType;
    private final String mNetworkIdentifier;

    protected StatusUpdaterBase(Context context, IDisconnectionMonitor disconnectionMonitor, GpNetworkType networkType, String networkId, boolean isConnected) {
        mContext = context;
        mDisconnectionMonitor = disconnectionMonitor;
        mNetworkType = networkType;
        mNetworkIdentifier = networkId;
        mConnectionMonitorStarted = new AtomicBoolean(false);

        // When already connected, monitoring starts at once and a connected broadcast is sent
        // without waiting for a monitor event.
        if (isConnected) {
            startConnectionMonitor();

            // and send state broadcast
            Intent broadcast = createBroadcast(mNetworkType, true, networkId);
            if (broadcast != null) {
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
            }

        }
    }

    private static Intent createBroadcast(GpNetworkType networkType, boolean isConnecting, String networkIdentifier) {
        // Only BLE and WIFI map to a broadcast; any other type gives null, and callers then send
        // nothing.
        switch (networkType) {
            case BLE:
                return CameraNetworkStatusReceiver.createBleBroadcast(isConnecting, networkIdentifier);
            case WIFI:
                return CameraNetworkStatusReceiver.createWifiBroadcast(isConnecting, networkIdentifier);
            default:
                return null;
        }
    }

    @Override
    public void finish() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerStatus(ICameraStatusCommand statusCommand) {
        // Holding the lock on mRegistered makes the empty check and the registration one step, so
        // two concurrent first registrations cannot both call start.
        synchronized (mRegistered) {
            boolean isStartRequired = false;

            // For example, with two commands already registered a third one is added without
            // running doStart again.
            if (0 == mRegistered.getObservers().size()) {
                isStartRequired = true;
            }

            mRegistered.registerObserver(statusCommand);

            if (isStartRequired) {
                start();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterStatus(ICameraStatusCommand statusCommand, boolean stopMonitor) {
        synchronized (mRegistered) {
            mRegistered.unregisterObserver(statusCommand);

            // Reaching zero commands stops updates; stopMonitor decides whether monitoring stops
            // as well, so passing false keeps connection events relayed while no status is
            // registered.
            if (0 == mRegistered.getObservers().size()) {
                Log.v(TAG, "unregistered all status, call stop");
                stop(stopMonitor);
            }
        }
    }

    @Override
    public final void connect() {
        Log.v(TAG, "connect()");

        // Monitoring starts before reconnect, so the receiver is already registered when the
        // reconnect runs.
        startConnectionMonitor();
        mDisconnectionMonitor.reconnect();
    }

    @Override
    public void disconnect() {
        Log.v(TAG, mNetworkType + " status updater base: disconnect");
        // Status updates and the receiver stop before the monitor is told to disconnect, so this
        // instance does not relay events that the monitor reports after that point.
        stop(true);
        mDisconnectionMonitor.disconnect();
    }

    /**
     * default Context for this instance.
     */
    protected Context getContext() {
        return mContext;
    }

    @Override
    public String getNetworkId() {
        return mNetworkIdentifier;
    }

    /**
     * Called to start sending status update messages. Called when 1st status command is registered.
     */
    private void start() {
        Log.d(TAG, "status updater base: start");

        startConnectionMonitor();
        doStart();
    }

    /**
     * Called to stop sending status update messages.
     *
     * @param stopMonitorsAndDoClose if the network events monitor should be stopped as well
     */
    private void stop(boolean stopMonitorsAndDoClose) {
        Log.d(TAG, mNetworkType + " status updater base: stop");

        if (stopMonitorsAndDoClose) {
            stopConnectionMonitor();
        }

        doStop();
    }

    private final BroadcastReceiver mDisconnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            IDisconnectionMonitor.GpNetworkInfo networkState = mDisconnectionMonitor.unpackBroadcast(intent);

            Log.d(TAG, "onReceive: event " + intent.getAction() + ": networkType=" + networkState.NetworkType + ", networkId=" + networkState.NetworkIdentifier);

            // Events are relayed only when both network type and identifier match this updater;
            // TextUtils.equals treats two null identifiers as equal.
            if ((mNetworkType == networkState.NetworkType) && TextUtils.equals(networkState.NetworkIdentifier, getNetworkId())){
                processConnectionStateChangeEvent(networkState);
            }
        }
    };

    /**
     * Subclasses may override this to react to connection changes; the base body re-sends the
     * state as the network broadcast built by createBroadcast.
     */
    protected void processConnectionStateChangeEvent(IDisconnectionMonitor.GpNetworkInfo networkState) {
        Intent broadcast = createBroadcast(networkState.NetworkType, networkState.Connected, networkState.NetworkIdentifier);
        if(broadcast != null) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
        }
    }

    /**
     * Start network event monitoring.
     */
    private final void startConnectionMonitor() {
        // Only the first caller after a stop gets true, so repeated starts from the constructor,
        // connect and registration register the receiver once.
        boolean isStartRequired = mConnectionMonitorStarted.compareAndSet(false, true);
        Log.d(TAG, "startConnectionMonitor(): startNeeded=" + isStartRequired);

        if (!isStartRequired) {
            return;
        }

        IntentFilter filter = mDisconnectionMonitor.createIntentFilterForResult();
        if(filter != null) {
            // The receiver is registered before the monitor starts, so it is already listening
            // when the monitor begins to run.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mDisconnectionReceiver, filter);
            mDisconnectionMonitor.start();
        }
    }

    /**
     * stop network event monitoring
     */
    private final void stopConnectionMonitor() {
        // Only a started monitor is stopped; a second stop, or a stop when monitoring never
        // started, does nothing.
        boolean isStopRequired = mConnectionMonitorStarted.compareAndSet(true, false);
        Log.d(TAG, "stopConnectionMonitor(): stopNeeded=" + isStopRequired);

        if (!isStopRequired) {
            return;
        }

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDisconnectionReceiver);
        mDisconnectionMonitor.stop();
    }

    /**
     * Called to start sending status update messages. Called when 1st status command is registered.
     */
    protected abstract void doStart();

    /**
     * Called to stop sending status update messages. Called when the last status command is unregistered
     * and on disconnect.
     */
    protected abstract void doStop();

}
