/*
 * Tracks BLE status commands for one Wireless20Device. registerStatus records each command once in
 * mRestartableStatusCommands, lets the command register itself with this updater, then hands it to
 * StatusUpdaterBase. When a connection event reports the camera as connected, every recorded
 * command is registered again before the base class handles the event. Characteristic listeners
 * and GATT requests pass straight through to the device, and the network id is the device's
 * Bluetooth address.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.status.ICameraStatusCommand;
import com.torterex.wsdk.domain.camera.status.StatusUpdaterBase;
import com.torterex.wsdk.domain.camera.status.SupportedStatusProvider;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BLE specific implementation of status updater. It manages the status commands that are added/removed. 
 * Detailed status tracking, including how the statuses are updated, is handled by the status commands themselves.
 *
 */
public class BleStatusUpdater extends StatusUpdaterBase {
    private static final boolean DEBUG_LOG = true;
    private static final String TAG = BleStatusUpdater.class.getSimpleName();
    
    private final Wireless20Device mWireless20Device;
    private final SparseIntArray mSupportedStatuses;
    /**
     * Copy-on-write, so restartStatusCommands can iterate while other threads register or
     * unregister. The loop walks a snapshot, so a command removed during it may still be restarted
     * once.
     */
    private final CopyOnWriteArrayList<RestartableStatusCommand> mRestartableStatusCommands = new CopyOnWriteArrayList<RestartableStatusCommand>();

    public BleStatusUpdater(Context context, Wireless20Device device, IDisconnectionMonitor disconnectionMonitor, boolean allowStatusPolling) {
       super(context, disconnectionMonitor, GpNetworkType.BLE, "", allowStatusPolling);
       mWireless20Device = device;
       mSupportedStatuses = SupportedStatusProvider.createBleSupportedStatus();
    }

    @Override
    public String getNetworkId() {
        return mWireless20Device.getBluetoothAddress();
    }

    @Override
    public void registerStatus(ICameraStatusCommand cameraStatusCommand) {
        if (DEBUG_LOG) {
            Log.d(TAG, "registerStatus: cameraStatusCommand="+cameraStatusCommand.getClass().getSimpleName());
        }
        
        // A fresh wrapper finds the stored one in contains and remove because wrapper equality is
        // delegated to the wrapped command.
        RestartableStatusCommand restartableCommand = new RestartableStatusCommand(cameraStatusCommand);
        // The lock makes contains-then-add one step, so two concurrent registrations of the same
        // command store it only once.
        synchronized (mRestartableStatusCommands) {
            if (!mRestartableStatusCommands.contains(restartableCommand)) {
                mRestartableStatusCommands.add(restartableCommand);
            }
        }
        
        // The command registers itself with this updater before the base class sees it;
        // unregisterStatus undoes the two steps in reverse order.
        cameraStatusCommand.register(this);
        super.registerStatus(cameraStatusCommand);
    }

    @Override
    public void unregisterStatus(ICameraStatusCommand cameraStatusCommand, boolean cancelPendingJobs) {
        if (DEBUG_LOG) {
            Log.d(TAG, "unregisterStatus: cameraStatusCommand="+cameraStatusCommand.getClass().getSimpleName());
        }
        
        RestartableStatusCommand restartableCommand = new RestartableStatusCommand(cameraStatusCommand);
        // This is false for a command that was never registered, but the base class and the
        // command are still told to unregister.
        final boolean isRemoved = mRestartableStatusCommands.remove(restartableCommand);
        if (DEBUG_LOG) {
            Log.d(TAG, "Removed " + isRemoved);
        }
        
        super.unregisterStatus(cameraStatusCommand, cancelPendingJobs);
        cameraStatusCommand.unregister(this);
    }
    
    @Override
    public boolean supportsStatus(int id) {
        // A SparseIntArray lookup with -1 as the missing default, so an id is supported only when
        // it is present in the BLE table with a value other than -1.
        return mSupportedStatuses.get(id, -1) != -1;
    }

    public void addListener(IBleDeviceCharacteristicListener listener) {
        if (DEBUG_LOG) {
            Log.d(TAG, "addListener: " + listener.getClass().getSimpleName());
        }
        
        mWireless20Device.addCharacteristicListener(listener);
    }

    public void removeListener(IBleDeviceCharacteristicListener listener) {
        if (DEBUG_LOG) {
            Log.d(TAG, "removeListener: " + listener.getClass().getSimpleName());
        }
        
        mWireless20Device.removeCharacteristicListener(listener);
    }
    
    public BleGattResult executeRequestAndWait(BleGattRequest request) {
        if (DEBUG_LOG) {
            Log.d(TAG, "executeRequestAndWait: " + request.mDebugTag);
        }
        
        return mWireless20Device.executeRequestAndWait(request);
    }
    
    public void executeRequest(BleGattRequest request) {
        if (DEBUG_LOG) {
            Log.d(TAG, "executeRequest: " + request.mDebugTag);
        }
        
        mWireless20Device.executeRequest(request);
    }
    
    /**
     * Finishing the updater also finishes the device it wraps.
     */
    @Override
    public void finish() {
        if (mWireless20Device != null) {
            mWireless20Device.finish();
        }
    }
    
    /**
     * Starting and stopping only log; no device work happens here.
     */
    @Override
    protected void doStart() {
        if (DEBUG_LOG) {
            Log.d(TAG, "doStart");
        }
    }

    @Override
    protected void doStop() {
        if (DEBUG_LOG) {
            Log.d(TAG, "doStop");
        }
    }

    @Override
    protected void processConnectionStateChangeEvent(IDisconnectionMonitor.GpNetworkInfo connectionState) {
        if (DEBUG_LOG) {
            Log.d(TAG, "processConnectionStateChangeEvent:connected= " + connectionState.Connected);
        }
        // A connected event makes every command run its register step again before
        // StatusUpdaterBase processes the event; a disconnect only reaches the base class.
        if (connectionState.Connected) {
            if (DEBUG_LOG) {
                Log.d(TAG, "processConnectionStateChangeEvent: Camera power is on. Sending broadcast...");
            }
            restartStatusCommands();
        }
        super.processConnectionStateChangeEvent(connectionState);
    }
    
    private void restartStatusCommands() {
        for (RestartableStatusCommand restartableCommand : mRestartableStatusCommands) {
            if (DEBUG_LOG) {
                Log.d(TAG, "Restarting " + restartableCommand);
            }
            restartableCommand.restart();
        }
    }
    
    /**
     * Holder whose equality and hash follow the wrapped command, so the list can be searched with
     * a fresh wrapper; restart repeats the command's register call with the outer updater.
     */
    private class RestartableStatusCommand {
        private ICameraStatusCommand mCameraStatusCommand;
        
        public RestartableStatusCommand(ICameraStatusCommand cameraStatusCommand) {
            mCameraStatusCommand = cameraStatusCommand;
        }
        
        public void restart() {
            mCameraStatusCommand.register(BleStatusUpdater.this);
        }

        @Override
        public int hashCode() {
            return mCameraStatusCommand.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof RestartableStatusCommand) {
                return mCameraStatusCommand.equals(((RestartableStatusCommand) o).mCameraStatusCommand);
            }
            // A wrapper also equals its bare command, though a bare command equals a wrapper only
            // if its own equals allows it.
            return mCameraStatusCommand.equals(o);
        }
    }
}
