/*
 * Camera network link kinds, each carrying a fixed integer code exposed through getValue.
 */
package com.torterex.wsdk.domain.camera;

public enum GpNetworkType {
    UNKNOWN(0),
    BLE(1),
    WIFI(2);

    private final int mNetworkType;

    private GpNetworkType(final int networkType) {
        mNetworkType = networkType;
    }

    public int getValue() {
        return mNetworkType;
    }
}
