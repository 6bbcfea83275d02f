/*
 * Contract for watching the camera link. start and stop bracket monitoring, disconnect and
 * reconnect act on the link, unpackBroadcast turns a received Intent into a GpNetworkInfo, and
 * createIntentFilterForResult supplies the filter for those broadcasts.
 */
package com.torterex.wsdk.domain.camera;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * Monitors the connection to the camera and reports network changes via broadcasts.
 */
public interface IDisconnectionMonitor {
    public void start();
    public void stop();

    /**
     * Immutable snapshot of one network state. The three-argument constructor sets StatusCode to
     * 0.
     */
    class GpNetworkInfo {
        public final GpNetworkType NetworkType;
        public final boolean Connected;
        public final String NetworkIdentifier;
        public final int StatusCode;


        public GpNetworkInfo(final GpNetworkType networkType, final boolean isConnected, final String identifier){
            this(networkType, isConnected, 0, identifier);
        }

        public GpNetworkInfo(final GpNetworkType networkType, final boolean isConnected, int statusCode, final String identifier){
            NetworkType = networkType;
            Connected = isConnected;
            NetworkIdentifier = identifier;
            StatusCode = statusCode;
        }
    }

    public GpNetworkInfo unpackBroadcast(final Intent intent);
    public IntentFilter createIntentFilterForResult();

    void disconnect();
    void reconnect();

    /**
     * No-op monitor. unpackBroadcast always reports a connected UNKNOWN network with an empty
     * identifier, and createIntentFilterForResult returns null rather than a filter.
     */
    IDisconnectionMonitor EMPTY = new IDisconnectionMonitor() {
        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        @Override
        public GpNetworkInfo unpackBroadcast(Intent intent) {
            return new GpNetworkInfo(GpNetworkType.UNKNOWN, true, "");
        }

        @Override
        public IntentFilter createIntentFilterForResult() {
            return null;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public void reconnect() {
        }
    };
}
