/*
 * Maps three offload states to wire numbers 0 to 2, encoded by Wire through getValue and decoded
 * through fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumOffloadState implements WireEnum {
    WSDK_OFFLOAD_STATE_UNKNOWN(0),
    WSDK_OFFLOAD_STATE_ACTIVE(1),
    WSDK_OFFLOAD_STATE_SUSPENDED(2);

    /**
     * Built once when the class loads and shared by every caller.
     */
    public static final ProtoAdapter<WSDK_EnumOffloadState> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumOffloadState.class);

    private final int value;

    WSDK_EnumOffloadState(int value) {
        this.value = value;
    }

    /**
     * Numbers outside 0 to 2 return null, not WSDK_OFFLOAD_STATE_UNKNOWN, so unknown input stays
     * distinguishable from a reported unknown state.
     */
    public static WSDK_EnumOffloadState fromValue(int value) {
        switch(value) {
            case 0: return WSDK_OFFLOAD_STATE_UNKNOWN;
            case 1: return WSDK_OFFLOAD_STATE_ACTIVE;
            case 2: return WSDK_OFFLOAD_STATE_SUSPENDED;
            default: return null;
        }
    }

    public int getValue() {
        return value;
    }
}
