/*
 * Maps seven authorization states to the wire numbers 0 to 6; Wire writes getValue when encoding
 * and resolves incoming numbers through fromValue when decoding.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumAuthState implements WireEnum {
    WSDK_AUTH_STATE_UNKNOWN(0),
    WSDK_AUTH_STATE_AUTHORIZED(1),
    WSDK_AUTH_STATE_NOT_AUTHORIZED(2),
    WSDK_AUTH_STATE_BUSY(3),
    WSDK_AUTH_STATE_ERR_NETWORK(4),
    WSDK_AUTH_STATE_ERR_CLOUD(5),
    WSDK_AUTH_STATE_ERR_AUTH_FAILED(6);

    public static final ProtoAdapter<WSDK_EnumAuthState> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumAuthState.class);

    private final int value;

    WSDK_EnumAuthState(int value) {
        this.value = value;
    }

    /**
     * The numbers are contiguous here, so any value from 0 to 6 resolves and everything else, for
     * example 7, returns null.
     */
    public static WSDK_EnumAuthState fromValue(int value) {
        switch(value) {
            case 0: return WSDK_AUTH_STATE_UNKNOWN;
            case 1: return WSDK_AUTH_STATE_AUTHORIZED;
            case 2: return WSDK_AUTH_STATE_NOT_AUTHORIZED;
            case 3: return WSDK_AUTH_STATE_BUSY;
            case 4: return WSDK_AUTH_STATE_ERR_NETWORK;
            case 5: return WSDK_AUTH_STATE_ERR_CLOUD;
            case 6: return WSDK_AUTH_STATE_ERR_AUTH_FAILED;
            // Wire's enum adapter treats a null from fromValue as an unknown constant, so an
            // unexpected number is not silently mapped to WSDK_AUTH_STATE_UNKNOWN.
            default: return null;
        }
    }

    public int getValue() {
        return value;
    }
}
