/*
 * Base for HTTP command senders that keeps the camera IP address and asks the shared
 * ConnectivityManagerHelper for the Wi-Fi network on construction and on restartCommandSender,
 * then releases it in finish.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;

import com.torterex.wsdk.domain.camera.network.ConnectivityManagerHelper;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;

public abstract class HttpSenderBase implements ICameraCommandSender
{
    private final ConnectivityManagerHelper mConnectivityManagerHelper;
    protected final String mIpAddress;

    protected HttpSenderBase(Context context, String ipAddress)
    {
        mIpAddress = ipAddress;
        mConnectivityManagerHelper = ConnectivityManagerHelper.getInstance(context);
        restartCommandSender();
    }

    @Override
    public void restartCommandSender()
    {
        mConnectivityManagerHelper.requestWifiNetwork();
    }

    /**
     * Final, so no subclass can skip releasing the Wi-Fi network request.
     */
    @Override
    public final void finish()
    {
        mConnectivityManagerHelper.releaseWifiNetwork();
    }

    public String getIpAddress()
    {
        return mIpAddress;
    }
}
