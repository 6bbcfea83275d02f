package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;

import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.camera.status.IStatusUpdater;

/**
 * Builds the Wi-Fi command sender and status updater for one camera network.
 */
public interface IWifiSetupFactory
{
    /** Empty implementation. */
    public static final IWifiSetupFactory EMPTY = new IWifiSetupFactory()
    {
        @Override
        public ICameraCommandSender createWifiCommandSender(Context context, String networkId, String macAddress)
        {
            return ICameraCommandSender.EMPTY;
        }

        @Override
        public IStatusUpdater createWifiStatusUpdater(Context context, String networkId, String macAddress, boolean statusEnabled)
        {
            return IStatusUpdater.EMPTY;
        }
    };

    /**
     * Create command sender for the network.
     * @param context Application context
     * @param networkId command sender is associated with
     * @param macAddress corresponding to the hostname with IP
     * @return command sender for the network
     */
    public ICameraCommandSender createWifiCommandSender(Context context, String networkId, String macAddress);

    /**
     * Create status updater for the network.
     * @param context Application context
     * @param networkId status updater is associated with
     * @param macAddress corresponding to the hostname with IP
     * @param allowEvents whether event callbacks are enabled
     * @return status updater for the network
     */
    public IStatusUpdater createWifiStatusUpdater(Context context, String networkId, String macAddress, boolean allowEvents);
}
