/*
 * Routes camera commands to one of several per-network senders and tracks which commands can be
 * sent. process walks a network priority order (Wi-Fi, then BLE by default) and hands the command
 * to the first sender whose network passes three gates: the camera's reported command list, the
 * sender's own support check, and a connected radio from the shared IRadioInfoState. A local
 * broadcast receiver registered in the constructor restarts or finishes a network's sender as that
 * network connects or disconnects, then broadcasts the currently available command names. finish
 * unregisters that receiver and finishes every sender.
 */
package com.torterex.wsdk.domain.camera.sender;

import android.content.Context;
import android.content.Intent;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.constants.RadioStateEnum;
import com.torterex.wsdk.domain.camera.network.CameraNetworkStatusReceiver;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.domain.camera.status.GpRadioInfo;
import com.torterex.wsdk.domain.camera.status.IRadioInfoState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Manage {@link ICameraCommandSender}s and control the command flow.
 * It maintains {@link IRadioInfoState} (for knowing if the radio is connected) and receives network status updates
 * from {@link android.content.BroadcastReceiver}.
 */
public class CommandSenderManager implements ICameraCommandSender {

    private static final String TAG = CommandSenderManager.class.getSimpleName();

    private static final String ACTION_AVAILABLE_COMMANDS = "gopro.intent.action.ACTION_AVAILABLE_COMMANDS";
    /**
     * Listeners read the available command names under this key as an ArrayList of strings.
     */
    private static final String EXTRA_AVAILABLE_COMMANDS = "EXTRA_AVAILABLE_COMMANDS";

    private final LocalBroadcastManager mBroadcaster;
    private final CameraNetworkStatusReceiver mNetworkStatusReceiver;

    /**
     * Map of senders marked by their network types.
     */
    private final Map<GpNetworkType, ICameraCommandSender> mSenders;

    /**
     * Default network priority order which will be used to determine which sender to be used.
     */
    private final GpNetworkType[] mDefaultNetworkPriorityOrder;
    /**
     * With this order, a command supported on both networks goes over Wi-Fi while the Wi-Fi radio
     * is connected, and falls back to BLE otherwise.
     */
    private static final GpNetworkType[] DEFAULT_NETWORK_PRIORITY_ORDER = new GpNetworkType[] { GpNetworkType.WIFI, GpNetworkType.BLE };

    /**
     * Map of command sets marked by their network types.
     */
    private final Map<GpNetworkType, Set<String>> mCameraSupportedCommands;

    /**
     * Supplies per-network radio info. Only its connected state, and in one check its enabled
     * flag, decide availability.
     */
    private IRadioInfoState mIRadioInfoState;

    public CommandSenderManager(Context context, GpNetworkType networkType, ICameraCommandSender commandSender,
            Set<String> supportedCommands, Set<String> wiFiSupportedCommands, IRadioInfoState radioInfoState) {
        // A single-entry map for callers that have only one sender. The network type given is the
        // only key the manager will ever route to.
        this(context, new ArrayMap<GpNetworkType, ICameraCommandSender>() {{
            put(networkType, commandSender);
        }}, supportedCommands, wiFiSupportedCommands, radioInfoState);
    }

    public CommandSenderManager(Context context, Map<GpNetworkType, ICameraCommandSender> senderMap,
            Set<String> supportedCommands,
            Set<String> wiFiSupportedCommands, IRadioInfoState radioInfoState) {
        this(context, senderMap, DEFAULT_NETWORK_PRIORITY_ORDER, supportedCommands, wiFiSupportedCommands, radioInfoState);
    }

    public CommandSenderManager(Context context, Map<GpNetworkType, ICameraCommandSender> senderMap, GpNetworkType[] networkPriority,
            Set<String> supportedCommands, Set<String> wiFiSupportedCommands, IRadioInfoState radioInfoState) {
        // A read-only view of the caller's map. Its keys decide which networks can be routed to
        // and which networks the events below react to.
        mSenders = Collections.unmodifiableMap(senderMap);

        // A null or empty array falls back to Wi-Fi then BLE. With an empty order, process could
        // never find a sender.
        if (networkPriority != null && networkPriority.length > 0) {
            mDefaultNetworkPriorityOrder = networkPriority;
        } else {
            mDefaultNetworkPriorityOrder = DEFAULT_NETWORK_PRIORITY_ORDER;
        }

        mCameraSupportedCommands = new ArrayMap<>();
        // The command lists are stored only for networks that have a sender. supportedCommands
        // always belongs to BLE and wiFiSupportedCommands to Wi-Fi. Each of these sets must be
        // non-null when its network has a sender, because Collections.unmodifiableSet rejects
        // null.
        if (mSenders.containsKey(GpNetworkType.BLE)) {
            Log.d(TAG, "BLE supportedCameraCommands=" + supportedCommands);
            mCameraSupportedCommands.put(GpNetworkType.BLE, Collections.unmodifiableSet(supportedCommands));
        }
        if (mSenders.containsKey(GpNetworkType.WIFI)) {
            Log.d(TAG, "WIFI supportedCameraCommands=" + wiFiSupportedCommands);
            mCameraSupportedCommands.put(GpNetworkType.WIFI, Collections.unmodifiableSet(wiFiSupportedCommands));
        }

        mIRadioInfoState = radioInfoState;

        // Each callback maps a radio event onto the matching network type. The name argument is
        // not used.
        mNetworkStatusReceiver = new CameraNetworkStatusReceiver() {
            @Override
            protected void onWifiConnected(String name) {
                onNetworkConnected(GpNetworkType.WIFI);
            }

            @Override
            protected void onWifiDisconnected(String name) {
                onNetworkDisconnected(GpNetworkType.WIFI);
            }

            @Override
            protected void onBleConnected(String name) {
                onNetworkConnected(GpNetworkType.BLE);
            }

            @Override
            protected void onBleDisconnected(String name) {
                onNetworkDisconnected(GpNetworkType.BLE);
            }
        };
        mBroadcaster = LocalBroadcastManager.getInstance(context);
        // Registration happens at construction, so every manager must later call finish, or the
        // receiver stays registered with the local broadcast manager.
        mBroadcaster.registerReceiver(mNetworkStatusReceiver, CameraNetworkStatusReceiver.createFilter());
    }

    /**
     * Check if the command is supported by the camera.
     *
     * @param atomicCommand command
     */
    @Override
    public boolean isCommandSupported(String atomicCommand) {
        // Passes if any network with a sender lists the command among the camera's reported
        // commands. Radio state and the sender's own check are ignored.
        return isCommandSendable(atomicCommand, false);
    }

    @Override
    public boolean isCommandAvailable(String atomicCommand) {
        // Passes only if some network passes all the gates in getAvailableCommandSender right now.
        return isCommandSendable(atomicCommand, true);
    }

    @Override
    public <T> CameraCommandResult<T> process(ICameraCommand<T> atomicCommand) {
        // Example: with Wi-Fi first and the Wi-Fi radio not connected, Wi-Fi returns null and BLE
        // is tried. If BLE also fails, the loop ends with no result.
        for (GpNetworkType networkType : mDefaultNetworkPriorityOrder) {
            ICameraCommandSender availableCommandSender = getAvailableCommandSender(networkType, atomicCommand.getCommandKey());
            if (availableCommandSender != null) {
                return availableCommandSender.process(atomicCommand);
            }
        }
        // Failure is reported as a result carrying a message, not as an exception or null.
        return new CameraCommandResult<>("No available command sender for command: " + atomicCommand.getCommandKey());
    }

    @Override
    public void restartCommandSender() {
        for (ICameraCommandSender sender : mSenders.values()) {
            sender.restartCommandSender();
        }
    }

    @Override
    public void finish() {
        // Exceptions while unregistering are swallowed so that every sender is still finished.
        try {
            mBroadcaster.unregisterReceiver(mNetworkStatusReceiver);
        } catch (Exception ignore) {
        }

        for (ICameraCommandSender sender : mSenders.values()) {
            sender.finish();
        }
    }

    // *********************************************************************************************
    // PRIVATE
    // *********************************************************************************************

    private void onNetworkConnected(GpNetworkType networkType) {
        // Events for networks that have no sender are ignored, so no broadcast is sent for them.
        if (!mSenders.containsKey(networkType)) {
            return;
        }

        // The sender restarts before the broadcast goes out, so listeners acting on the new list
        // reach a sender that is already running.
        mSenders.get(networkType).restartCommandSender();
        sendAvailableCommandsEvent();
    }

    private void onNetworkDisconnected(GpNetworkType networkType) {
        if (!mSenders.containsKey(networkType)) {
            return;
        }

        // The sender is finished, not removed. A later connect event on the same network restarts
        // it.
        mSenders.get(networkType).finish();
        sendAvailableCommandsEvent();
    }

    private boolean isCameraSupportedCommand(GpNetworkType networkType, String atomicCommand) {
        Set<String> cameraSupportedCommands = mCameraSupportedCommands.get(networkType);
        if (cameraSupportedCommands == null) {
            return false;
        }

        return cameraSupportedCommands.contains(atomicCommand);
    }

    /**
     * Get the command sender of a network type if it can send the command now.
     *
     * @param networkType   network type
     * @param atomicCommand command
     * @return the command sender which can send the command, or null if it can't
     */
    private ICameraCommandSender getAvailableCommandSender(GpNetworkType networkType, String atomicCommand) {
        ICameraCommandSender sender = mSenders.get(networkType);
        if (sender == null) {
            return null;
        }

        // The gates run in order: camera-reported list, sender's own support check, then radio
        // state. The first one that fails returns null.
        if (!isCameraSupportedCommand(networkType, atomicCommand)) {
            return null;
        }

        if (!sender.isCommandSupported(atomicCommand)) {
            return null;
        }

        boolean isAvailable;
        // Over BLE, GPCAMERA_POWER_ID skips the radio check and is available whenever the first
        // two gates pass.
        if (networkType == GpNetworkType.BLE && "GPCAMERA_POWER_ID".equals(atomicCommand)) {
            // the BLE power command is sent without checking radio info
            isAvailable = true;
        } else {
            GpRadioInfo radioInfo = mIRadioInfoState.getRadioInfo(networkType);
            // radio state 2: connected
            isAvailable = radioInfo != null && radioInfo.isEnabled() && radioInfo.getRadioState() == RadioStateEnum.CONNECTED;
        }
        if (!isAvailable) {
            return null;
        }

        return sender;
    }

    private boolean isCommandSendable(String atomicCommand, boolean isCheckingAvailable) {
        // Returns on the first network that passes. The answer does not depend on priority order,
        // only on whether any network qualifies.
        Set<GpNetworkType> networkTypes = mSenders.keySet();
        for (GpNetworkType networkType : networkTypes) {
            if (isCheckingAvailable) {
                if (getAvailableCommandSender(networkType, atomicCommand) != null) {
                    return true;
                }
            } else {
                if (isCameraSupportedCommand(networkType, atomicCommand)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void sendAvailableCommandsEvent() {
        // The merged set holds each name once, even if both networks allow it, before it is copied
        // into the intent's list.
        Set<String> availableCommands = getAvailableCommands();
        Intent intent = new Intent(ACTION_AVAILABLE_COMMANDS);
        intent.putStringArrayListExtra(EXTRA_AVAILABLE_COMMANDS, new ArrayList<>(availableCommands));
        mBroadcaster.sendBroadcast(intent);
    }

    private Set<String> getAvailableCommands() {
        Set<String> availableCommands = new HashSet<>();
        availableCommands.addAll(getAvailableCommands(GpNetworkType.BLE));
        availableCommands.addAll(getAvailableCommands(GpNetworkType.WIFI));
        return availableCommands;
    }

    /**
     * Get the specific network type available commands.
     * This is to filter from camera supported atomic commands so that the commands contain in this available commands list should all be available now.
     *
     * @param networkType network type
     * @return available command set of this network type
     */
    private Set<String> getAvailableCommands(GpNetworkType networkType) {
        // Only the radio state is checked here, and no command is exempt. A BLE-only
        // GPCAMERA_POWER_ID is therefore not broadcast while BLE is down, even though process can
        // still send it.
        GpRadioInfo radioInfo = mIRadioInfoState.getRadioInfo(networkType);
        // radio state 2: connected
        boolean isAvailable = radioInfo != null && radioInfo.getRadioState() == RadioStateEnum.CONNECTED;
        if (!isAvailable) {
            return Collections.emptySet();
        }

        Set<String> cameraSupportedCommands = mCameraSupportedCommands.get(networkType);
        if (cameraSupportedCommands == null) {
            return Collections.emptySet();
        }

        // Copied because the stored set is read-only, and retainAll on it would throw.
        Set<String> availableCommands = new HashSet<>(cameraSupportedCommands);
        // Keeps the intersection. For example, a camera list of {GPCAMERA_SHUTTER,
        // GPCAMERA_PREVIEW} over BLE leaves only GPCAMERA_SHUTTER, because the BLE config lacks
        // the preview key.
        if (networkType == GpNetworkType.BLE) {
            availableCommands.retainAll(CommandConfig.getBleSupportedCommands());
        } else if (networkType == GpNetworkType.WIFI) {
            availableCommands.retainAll(CommandConfig.getWifiSupportedCommands());
        }
        return availableCommands;
    }

}
