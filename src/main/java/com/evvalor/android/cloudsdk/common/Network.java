package com.evvalor.android.cloudsdk.common;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network connection, as the cloud code needs to know it.
 */
public class Network {
    /**
     * The kind of connection the device has.
     */
    public enum ConnectionType {
        NO_CONNECTION,
        MOBILE_DATA,
        WIFI,
        OTHER
    }

    /**
     * Matches the broadcasts sent when the connection changes.
     */
    @SuppressWarnings("deprecation")
    public static final IntentFilter CONNECTIVITY_FILTER = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    /**
     * True when the device has a network connection that is up.
     */
    public static boolean isConnected(Context context) {
        return getConnectionType(context) != ConnectionType.NO_CONNECTION;
    }

    @SuppressWarnings("deprecation")
    public static ConnectionType getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return ConnectionType.NO_CONNECTION;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectionType.MOBILE_DATA;
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionType.WIFI;
            default:
                return ConnectionType.OTHER;
        }
    }
}
