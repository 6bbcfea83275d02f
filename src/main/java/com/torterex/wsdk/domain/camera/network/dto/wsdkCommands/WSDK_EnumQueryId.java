/*
 * Maps ten query identifiers to wire numbers: the request and register constants use 112 and 124
 * to 127, and the response and notify constants use 252 to 255. Wire writes getValue and resolves
 * the numbers it reads with fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumQueryId implements WireEnum {
    WSDK_QUERY_ID_INVALID(0),
    WSDK_QUERY_ID_REQUEST_SET_SHUTTER(112),
    WSDK_QUERY_ID_REQUEST_GET_ASSOCIATION_STATE(124),
    WSDK_QUERY_ID_REQUEST_GET_CLIENT_ID(125),
    WSDK_QUERY_ID_REQUEST_GET_CAH_STATUS(126),
    WSDK_QUERY_ID_REGISTER_CAH_STATUS(127),
    /**
     * Each number from here on is 128 above a request or register number: 124 + 128 = 252, 125 to
     * 253, 126 to 254 and 127 to 255.
     */
    WSDK_QUERY_ID_RESPONSE_GET_ASSOCIATION_STATE(252),
    WSDK_QUERY_ID_RESPONSE_GET_CLIENT_ID(253),
    WSDK_QUERY_ID_RESPONSE_GET_CAH_STATUS(254),
    WSDK_QUERY_ID_NOTIFY_CAH_STATUS(255);

    public static final ProtoAdapter<WSDK_EnumQueryId> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumQueryId.class);

    private final int value;

    WSDK_EnumQueryId(int value) {
        this.value = value;
    }

    /**
     * Only the ten listed numbers resolve; gaps such as 1 to 111, 113 to 123 and 128 to 251 return
     * null.
     */
    public static WSDK_EnumQueryId fromValue(int value) {
        switch(value) {
            case 0: return WSDK_QUERY_ID_INVALID;
            case 112: return WSDK_QUERY_ID_REQUEST_SET_SHUTTER;
            case 124: return WSDK_QUERY_ID_REQUEST_GET_ASSOCIATION_STATE;
            case 125: return WSDK_QUERY_ID_REQUEST_GET_CLIENT_ID;
            case 126: return WSDK_QUERY_ID_REQUEST_GET_CAH_STATUS;
            case 127: return WSDK_QUERY_ID_REGISTER_CAH_STATUS;
            case 252: return WSDK_QUERY_ID_RESPONSE_GET_ASSOCIATION_STATE;
            case 253: return WSDK_QUERY_ID_RESPONSE_GET_CLIENT_ID;
            case 254: return WSDK_QUERY_ID_RESPONSE_GET_CAH_STATUS;
            case 255: return WSDK_QUERY_ID_NOTIFY_CAH_STATUS;
            default: return null;
        }
    }

    public int getValue() {
        return value;
    }
}
