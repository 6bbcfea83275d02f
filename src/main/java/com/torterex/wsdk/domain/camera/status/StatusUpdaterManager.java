package com.torterex.wsdk.domain.camera.status;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torterex.common.GPCollectionUtils;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.constants.RadioStateEnum;
import com.torterex.wsdk.domain.camera.network.CameraNetworkStatusReceiver;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles multiple {@link IStatusUpdater}s. It will prioritize the updaters according to a specified network
 * priority order, ex: WIFI, BLE, ... If the connection to the camera is lost on the most preferred network type,
 * it will automatically gracefully migrate to the next available network type. It will internally handle
 * registrations to migrate to the next preferred network type as needed.
 *
 * Broadcasts scanning, disconnect and "disconnected all" intents to {@link LocalBroadcastManager}
 */
public class StatusUpdaterManager implements IRadioInfoState, IStatusUpdater {

    public final static String TAG = StatusUpdaterManager.class.getSimpleName();
    /**
     * Default order of preference to use when multiple network types are available.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static final GpNetworkType[] DEFAULT_NETWORK_PRIORITY_ORDER = new GpNetworkType[] {
        GpNetworkType.WIFI,
        GpNetworkType.BLE
    };

    private final Map<GpNetworkType, IStatusUpdater> mUpdaters;
    /**
     * The currently available updaters. This may change at any time based off of intent filters from {@link #mNetworkStatusReceiver}
     */
    private final ConcurrentHashMap<GpNetworkType, IStatusUpdater> mConnectedUpdaters;
    private final ConcurrentHashMap<Integer, Registration> mRegisteredWith  = new ConcurrentHashMap<>();
    /**
     * The manager's prioritized network type order for operating on. This remains immutable throughout the lifetime of the manager (once
     * a client sets the ordering, if not specified, the default is used).
     */
    private final GpNetworkType[] mDefaultNetworkPriorityOrder;
    /**
     * Keeps track internally of the state of the network(s). This is used internally to determine if we autoconnect to another network if one disconnects
     */
    private final IRadioInfoState mRadioInfoStates;
    /**
     * Used to broadcast disconnect and scanning events to the local broadcast bus and to receive network events from it
     */
    private final LocalBroadcastManager mBroadcaster;
    private final CameraNetworkStatusReceiver mNetworkStatusReceiver;

    public StatusUpdaterManager(final Context context, String networkSsid, Map<GpNetworkType, IStatusUpdater> networks, EnumSet<GpNetworkType> supportedRadios) {
        this(context, networkSsid, networks, DEFAULT_NETWORK_PRIORITY_ORDER, supportedRadios);
    }

    /**
     * Constructor
     * @param context used to initialize the internal {@link LocalBroadcastManager} and {@link CameraNetworkStatusReceiver}
     * @param networkSsid the network ssid; not used by the manager
     * @param networks the {@link IStatusUpdater}'s that this manager is managing
     * @param networkPriorityOrder the order of preference this manager uses to operate clients commands on a specific network type. This
     * interacts with online/offline events for determining which network this operates on, again based on preference; it will automatically
     * migrate live registrations to another type if it's connection goes down.
     * @param supportedRadios the radios this manager is currently operating on. ex; Wi-Fi and BLE
     */
    public StatusUpdaterManager(final Context context, String networkSsid, Map<GpNetworkType, IStatusUpdater> networks, GpNetworkType[] networkPriorityOrder, EnumSet<GpNetworkType> supportedRadios) {
        // The key set is fixed from here on. Lookups through mUpdaters.get(type) elsewhere assume
        // the type is one of these keys.
        mUpdaters = Collections.unmodifiableMap(GPCollectionUtils.newArrayMap(networks));

        // A null or empty order falls back to WIFI then BLE. The caller's array is stored by
        // reference, not copied.
        if (networkPriorityOrder != null && networkPriorityOrder.length > 0) {
            mDefaultNetworkPriorityOrder = networkPriorityOrder;
        } else {
            mDefaultNetworkPriorityOrder = DEFAULT_NETWORK_PRIORITY_ORDER;
        }

        mConnectedUpdaters = new ConcurrentHashMap<>();
        // networks must not be empty, because EnumSet.copyOf throws IllegalArgumentException for
        // an empty collection that is not an EnumSet.
        mRadioInfoStates = new RadioInfoState(EnumSet.copyOf(networks.keySet()));

        for (GpNetworkType supportedRadio : supportedRadios) {
            // Each supported radio must be a key of networks. Otherwise get returns null and
            // ConcurrentHashMap.put throws NullPointerException.
            mConnectedUpdaters.put(supportedRadio, networks.get(supportedRadio));
            mRadioInfoStates.setRadioEnabled(supportedRadio, true);
            // 2: connected
            setRadioState(supportedRadio, RadioStateEnum.CONNECTED);
        }

        //Register to listen for network events so we can manage, let users know about network events
        mNetworkStatusReceiver = new CameraNetworkStatusReceiver() {
            @Override
            protected void onWifiConnected(String ssid) {
                // Only events whose id matches this manager's updater for that type are handled,
                // so broadcasts about other cameras are dropped.
                if(shouldHandleNetworkEvent(GpNetworkType.WIFI, ssid)) {
                    onNetworkConnected(GpNetworkType.WIFI);
                }
            }

            @Override
            protected void onWifiDisconnected(String ssid) {
                if(shouldHandleNetworkEvent(GpNetworkType.WIFI, ssid)) {
                    onNetworkDisconnected(GpNetworkType.WIFI);
                }
            }

            @Override
            protected void onBleConnected(String bleAddress) {
                if(shouldHandleNetworkEvent(GpNetworkType.BLE, bleAddress)) {
                    onNetworkConnected(GpNetworkType.BLE);
                }
            }

            @Override
            protected void onBleDisconnected(String bleAddress) {
                if(shouldHandleNetworkEvent(GpNetworkType.BLE, bleAddress)) {
                    onNetworkDisconnected(GpNetworkType.BLE);
                }
            }

            @Override
            protected void onBleScanning(String bleAddress) {
                if(shouldHandleNetworkEvent(GpNetworkType.BLE, bleAddress)) {
                    onNetworkScanning(GpNetworkType.BLE);
                }
            }
        };

        // Registered last, so callbacks only run once every field above is set. It is unregistered
        // in disconnect().
        mBroadcaster = LocalBroadcastManager.getInstance(context);
        mBroadcaster.registerReceiver(mNetworkStatusReceiver, CameraNetworkStatusReceiver.createFilter());
    }

    /**
     * Registers a status on the next priority network from the network(s) this manages. If this manager is currently registered for
     * a specific network, it will unregister from that network, and register with the next. If this manager is already registered with the
     * appropriate network, it will leave it as is.
     * @param statusCommand the command to register to status for
     */
    @Override
    public void registerStatus(ICameraStatusCommand statusCommand) {
        final int statusId = statusCommand.getStatusId();
        // If no connected network supports the status, this is UNKNOWN. The registration is still
        // recorded so a later connect can move it onto a network.
        GpNetworkType shouldBeRegisteredWith = shouldBeRegisteredWith(statusId);

        Registration currentlyRegisteredWith = mRegisteredWith.get(statusId);
        if (currentlyRegisteredWith == null) {
            Log.d(TAG, "registering for status on: " + shouldBeRegisteredWith);
            register(shouldBeRegisteredWith, statusCommand);
        } else if (currentlyRegisteredWith.mNetworkType != shouldBeRegisteredWith) {
            Log.d(TAG, "unregistering for status on: " + currentlyRegisteredWith.mNetworkType + ", re-registering with: " + shouldBeRegisteredWith);
            // The old entry is kept until register() replaces it under the same status id.
            unregister(currentlyRegisteredWith.mNetworkType, statusCommand);
            register(shouldBeRegisteredWith, statusCommand);
        } else {
            // The stored Registration keeps its original command object, and the new one is not
            // stored.
            Log.d(TAG, "already registered for this status on: " + shouldBeRegisteredWith);
        }
    }

    @Override
    public void unregisterStatus(ICameraStatusCommand statusCommand, boolean restoreState) {
        if(!mRegisteredWith.containsKey(statusCommand.getStatusId())) {
            return;
        }

        // restoreState has no effect here. unregister() decides whether to restore from the
        // radio's scanning state, and uses the stored command, which may be a different object
        // with the same id.
        Registration it = mRegisteredWith.get(statusCommand.getStatusId());
        //unregister using the original registration on the original network type
        unregister(it.mNetworkType, it.mCameraStatusCommand);
    }

    /**
     * Checks to see if there is any updater that supports a status, for any enabled radio.
     * @param statusId the statusId that is checked for.
     * @return true if supported on at least one radio, else false.
     */
    @Override
    public boolean supportsStatus(int statusId) {
        // This checks whether a radio is enabled, not whether it is connected. A status can be
        // reported as supported while only a disconnected but enabled radio offers it.
        for(GpNetworkType networkType : mUpdaters.keySet()) {
            if (mRadioInfoStates.getRadioInfo(networkType).isEnabled()
                    && mUpdaters.get(networkType).supportsStatus(statusId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void connect() {
        throw new UnsupportedOperationException("not supported from manager, relies on specific implementations to connect");
    }

    @Override
    public void finish() {
        Log.v(TAG, "SUM: finish");
        // Runs before the updaters finish, so the receiver is gone and registrations are released
        // before each updater shuts down.
        disconnect();

        for (IStatusUpdater updater : mUpdaters.values()) {
            updater.finish();
        }
    }

    @Override
    public String getNetworkId() {
        throw new UnsupportedOperationException("not supported from manager, relies on specific implementations to know network ids");
    }

    @Override
    public void disconnect() {
        Log.v(TAG, "SUM: disconnect");

        // Removed first, so no network event can migrate registrations while they are being torn
        // down.
        mBroadcaster.unregisterReceiver(mNetworkStatusReceiver);
        //unregister all statuses on every network type so no callbacks arrive after closing
        final GpNetworkType[] networks = GpNetworkType.values();
        // Types with no updater, such as UNKNOWN, are skipped inside
        // unregisterAllStatusForNetwork.
        for (GpNetworkType network : networks) {
            unregisterAllStatusForNetwork(network);
        }

        for (IStatusUpdater updater : mUpdaters.values()) {
            updater.disconnect();
        }
    }

    @Override
    public EnumSet<GpNetworkType> getSupportedRadios() {
        return mRadioInfoStates.getSupportedRadios();
    }

    @Override
    public GpRadioInfo getRadioInfo(GpNetworkType type) {
        return mRadioInfoStates.getRadioInfo(type);
    }

    @Override
    public boolean setRadioEnabled(GpNetworkType radioType, boolean enabled) {
        Log.v(TAG, "set Radio Enabled: " + enabled + ", for: " + radioType);
        boolean updateState = mRadioInfoStates.setRadioEnabled(radioType, enabled);

        //If the ble radio is scanning (never actually connects until it's intent filter broadcasts) but
        //a client tries to re-enable it. return the state as changed so that it proceeds to re-enable.
        //the least it can do is try again.
        if (radioType == GpNetworkType.BLE && enabled && !updateState) {
            final GpRadioInfo radioInfo = mRadioInfoStates.getRadioInfo(radioType);
            // 1: scanning
            if (radioInfo.getRadioState() == RadioStateEnum.SCANNING) {
                Log.v(TAG, "setRadioEnabled: reconnecting BLE radio while it is scanning...");
                updateState = true;
            }
        }

        if(updateState) {
            Log.v(TAG, "set Radio Enabled state change, set to: " + enabled);
            // radioType must be a key of mUpdaters, or this is null.
            final IStatusUpdater updater = mUpdaters.get(radioType);
            if (enabled) {
                // Enabling only starts a connect. The radio state and the connected set change
                // later, when the connected broadcast arrives.
                updater.connect();
            } else {
                // 3: disconnected
                setRadioState(radioType, RadioStateEnum.DISCONNECTED);
                //Sync local scanning state by firing out a fake disconnecting event, disconnect the updater
                mBroadcaster.sendBroadcast(newDisconnectBroadcast(radioType, updater.getNetworkId()));
                // The disabled flag is already set, so when this broadcast comes back through
                // onNetworkDisconnected it takes the branch that leaves the radio disconnected.
                // The network id is read before the updater disconnects.
                updater.disconnect();
            }
        }
        return updateState;
    }

    private boolean shouldHandleNetworkEvent(GpNetworkType type, String value) {
        // TextUtils.equals treats two nulls as equal, so a null event id matches an updater whose
        // id is also null.
        return mUpdaters.containsKey(type) &&  TextUtils.equals(mUpdaters.get(type).getNetworkId(), value);
    }

    private void setRadioState(GpNetworkType gpNetworkType, int state) {
        getRadioInfo(gpNetworkType).setRadioState(state);
    }

    private void register(GpNetworkType gpNetworkType, ICameraStatusCommand statusCommand) {
        //register with the real updater
        if(gpNetworkType != GpNetworkType.UNKNOWN) {
            mUpdaters.get(gpNetworkType).registerStatus(statusCommand);
        }
        Log.v(TAG, "register " + gpNetworkType + ", " + statusCommand.getStatusId());
        // This replaces any earlier registration for the same status id, so there is at most one
        // per id.
        mRegisteredWith.put(statusCommand.getStatusId(), new Registration(statusCommand, gpNetworkType));
    }

    private void unregister(GpNetworkType gpNetworkType, ICameraStatusCommand statusCommand) {
        Log.v(TAG, "unregister " + gpNetworkType + ", " + statusCommand);
        if (gpNetworkType != GpNetworkType.UNKNOWN) {
            final GpRadioInfo info = getRadioInfo(gpNetworkType);
            // 1: scanning
            final boolean scanning = (info.getRadioState() == RadioStateEnum.SCANNING);
            mUpdaters.get(gpNetworkType).unregisterStatus(statusCommand, !scanning); //do not restore if scanning, else do
        }

        // The entry is only dropped when it was made on this network. Unregistering on another
        // network leaves the map entry in place.
        final Registration registration = mRegisteredWith.get(statusCommand.getStatusId());
        if (registration != null && registration.mNetworkType == gpNetworkType) {
            mRegisteredWith.remove(statusCommand.getStatusId());
        }
    }

    /**
     * Gets the updater that should be currently registered for the status, using the currently defined order of preference and currently
     * available networks.
     * @param statusId the status to check for
     * @return the network type this manager should be registered with
     */
    private GpNetworkType shouldBeRegisteredWith(int statusId) {
        //return gp network unknown type to indicate  no networks available
        if(mConnectedUpdaters.isEmpty()){
            return GpNetworkType.UNKNOWN;
        }

        for(GpNetworkType networkType : mDefaultNetworkPriorityOrder) {

            //check, because the available networks can change on another thread from the receiver. the networkType may not exist
            if(mConnectedUpdaters.containsKey(networkType)) {
                if(mConnectedUpdaters.get(networkType).supportsStatus(statusId)) {
                    return networkType;
                }
            }
        }
        return GpNetworkType.UNKNOWN;
    }

    /**
     * The set of available updaters changed, so check to make sure all existing registrations are registered
     * to their appropriate preferred network. If they are not, unregister and register them to migrate them
     * to the next available network connection.
     */
    private void onConnectedUpdatersChanged() {
        Log.v(TAG, "connected updaters changed, number of registrations: " + mRegisteredWith.size());
        // Iterating a ConcurrentHashMap key set while register and unregister modify it does not
        // throw ConcurrentModificationException. register only replaces existing keys.
        for(Integer statusId : mRegisteredWith.keySet()) {

            GpNetworkType shouldBeRegisteredWith = shouldBeRegisteredWith(statusId);
            Registration registration = mRegisteredWith.get(statusId);
            if (registration == null) {
                continue;
            }

            if(shouldBeRegisteredWith != registration.mNetworkType) {
                //The next network to use is different than the current network is being used on this registrations, migrate to new network
                Log.v(TAG, "connected updaters changed: currently registered to " + registration.mNetworkType + " but should be using: " + shouldBeRegisteredWith);
                unregister(registration.mNetworkType, registration.mCameraStatusCommand);
                register(shouldBeRegisteredWith, registration.mCameraStatusCommand);
            }
            else {
                Log.v(TAG, "connected updaters changed: already using right network: " + shouldBeRegisteredWith);
            }
        }
    }

    /**
     * Called when the network becomes available
     * @param networkType the network that just became available
     */
    private void onNetworkConnected(GpNetworkType networkType) {
        Log.d(TAG, "connect for: " + networkType);
        Log.v(TAG, "add to available: " + networkType);

        // 2: connected
        setRadioState(networkType, RadioStateEnum.CONNECTED);
        // shouldHandleNetworkEvent already checked that this key exists, so the value is non-null.
        // It is added before the migration so shouldBeRegisteredWith can pick it.
        mConnectedUpdaters.put(networkType, mUpdaters.get(networkType));
        onConnectedUpdatersChanged();
    }

    /**
     * Called when the network is scanning to connect
     * @param networkType the network that is scanning
     */
    private void onNetworkScanning(GpNetworkType networkType) {
        // Only the state changes. Registrations stay where they are until a connect or disconnect
        // event arrives.
        Log.d(TAG, "scanning for: " + networkType);

        // 1: scanning
        setRadioState(networkType, RadioStateEnum.SCANNING);
    }

    /**
     * Called when the network becomes unavailable for use.
     * @param networkType the network that just became unavailable
     */
    private void onNetworkDisconnected(GpNetworkType networkType) {
        Log.d(TAG, "disconnect for: " + networkType);

        // 3: disconnected
        setRadioState(networkType, RadioStateEnum.DISCONNECTED);

        synchronized (mConnectedUpdaters) {
            Log.v(TAG, "remove from available: " + networkType);
            mConnectedUpdaters.remove(networkType);
            // When the last network drops, registrations are neither migrated nor unregistered.
            // They keep their old network types in mRegisteredWith.
            if (mConnectedUpdaters.isEmpty()) {
                Log.d(TAG, "totally disconnected");
                mBroadcaster.sendBroadcast(new Intent("gopro.intent.action.DISCONNECTED_ALL"));
                return;
            }
        }

        // Registrations move off the lost network before deciding whether to reconnect it.
        onConnectedUpdatersChanged();

        if (mRadioInfoStates.getRadioInfo(networkType).isEnabled()) {
            //user wants to remain on the disconnected network, to the best of the ableties of the radio service
            Log.d(TAG, "request reeconnect to: " + networkType);
            // 1: scanning
            setRadioState(networkType, RadioStateEnum.SCANNING);

            IStatusUpdater updater = mUpdaters.get(networkType);
            mBroadcaster.sendBroadcast(newScanningBroadcast(networkType, updater.getNetworkId()));
            updater.connect(); //it may already be connected
            // The state is scanning at this point, so each status is unregistered on this updater
            // without restoring.
            unregisterAllStatusForNetwork(networkType);
        } else {
            //radio service client opted to remain on whatever other radios service is available
            Log.d(TAG, "still have other networks available, but client is ok with lettings this one stay disconnected");
            Log.d(TAG, mRadioInfoStates.toString());
            // The state is disconnected here, so each status is unregistered with restoring.
            unregisterAllStatusForNetwork(networkType);
        }
    }

    /**
     * Cleans up internal state for a specified network, if the network exists
     * @param networkType the networkType to clean up.
     */
    private void unregisterAllStatusForNetwork(GpNetworkType networkType) {
        if (!mUpdaters.containsKey(networkType)) {
            return;
        }

        // unregisterStatus is sent to this network's updater for every registration, including
        // those recorded on other networks.
        Iterator<Registration> it = mRegisteredWith.values().iterator();
        while (it.hasNext()) {
            final Registration next = it.next();
            //unregister removes the registration from the map only when it was made on this network type
            unregister(networkType, next.mCameraStatusCommand);
        }
    }

    private static Intent newScanningBroadcast(GpNetworkType type, String identifier) {
        switch (type) {
            case WIFI:
                Intent wifiIntent = new Intent("gopro.intent.action.SCANNING_WIFI_NETWORK");
                wifiIntent.putExtra("wifi_ssid", identifier);
                return wifiIntent;
            case BLE:
                Intent bleIntent = new Intent("gopro.intent.action.SCANNING_BLE_NETWORK");
                bleIntent.putExtra("ble_mac", identifier);
                return bleIntent;

        }
        // Types other than WIFI and BLE get an intent with action "unknown" and no extras.
        return new Intent("unknown");
    }

    private static Intent newDisconnectBroadcast(GpNetworkType type, String identifier) {
        switch (type) {
            case WIFI:
                // This uses the receiver's own factory, so the intent is parsed as a disconnect
                // and routed back to onNetworkDisconnected.
                return CameraNetworkStatusReceiver.createWifiBroadcast(false, identifier);
            case BLE:
                return CameraNetworkStatusReceiver.createBleBroadcast(false, identifier);

        }
        return new Intent("unknown");
    }

    /**
     * Immutable. Migrating a status puts a new instance under the same status id.
     */
    private static class Registration {
        public final ICameraStatusCommand mCameraStatusCommand;
        public final GpNetworkType mNetworkType;
        private Registration(ICameraStatusCommand cameraStatusCommand, GpNetworkType networkType) {
            mCameraStatusCommand = cameraStatusCommand;
            mNetworkType = networkType;
        }
    }
}
