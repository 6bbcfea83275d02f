/*
 * Maps four command identifiers to wire numbers 0, 1, 2 and 127, so Wire can encode them with
 * getValue and decode them with fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumCmdId implements WireEnum {
    WSDK_CMD_ID_INVALID(0),
    WSDK_CMD_ID_REQUEST_SET_SHUTTER(1),
    WSDK_CMD_ID_REQUEST_SET_MODE(2),
    WSDK_CMD_ID_REQUEST_SET_CAH_SETUP_MODE(127);

    public static final ProtoAdapter<WSDK_EnumCmdId> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumCmdId.class);

    private final int value;

    WSDK_EnumCmdId(int value) {
        this.value = value;
    }

    /**
     * 0 resolves to WSDK_CMD_ID_INVALID rather than null, while numbers 3 to 126 or above 127
     * return null.
     */
    public static WSDK_EnumCmdId fromValue(int value) {
        switch(value) {
            case 0: return WSDK_CMD_ID_INVALID;
            case 1: return WSDK_CMD_ID_REQUEST_SET_SHUTTER;
            case 2: return WSDK_CMD_ID_REQUEST_SET_MODE;
            case 127: return WSDK_CMD_ID_REQUEST_SET_CAH_SETUP_MODE;
            default: return null;
        }
    }

    public int getValue() {
        return value;
    }
}
