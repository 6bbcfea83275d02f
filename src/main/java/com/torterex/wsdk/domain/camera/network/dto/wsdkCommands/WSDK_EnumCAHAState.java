/*
 * Maps ten progress states to wire numbers, 0 to 8 in order followed by 127 outside that run; Wire
 * encodes through getValue and decodes through fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * The constants are declared in number order, so ordinal equals the wire number for 0 to 8 but not
 * for WSDK_CAHA_STATE_CSI_ERR, whose ordinal is 9 while its number is 127; compare through
 * getValue, not ordinal().
 */
public enum WSDK_EnumCAHAState implements WireEnum {
    WSDK_CAHA_STATE_INACTIVE(0),
    WSDK_CAHA_STATE_INTERNET_CHECK(1),
    WSDK_CAHA_STATE_INTERNEY_CONNECTED(2),
    WSDK_CAHA_STATE_CREDENTIAL_CHECK(3),
    WSDK_CAHA_STATE_ENTITLEMENT_OK(4),
    WSDK_CAHA_STATE_UPLOADING(5),
    WSDK_CAHA_STATE_UPLOADING_COMPLETE(6),
    WSDK_CAHA_STATE_SHUTTING_DOWN(7),
    WSDK_CAHA_STATE_ERROR(8),
    WSDK_CAHA_STATE_CSI_ERR(127);

    public static final ProtoAdapter<WSDK_EnumCAHAState> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumCAHAState.class);

    private final int value;

    WSDK_EnumCAHAState(int value) {
        this.value = value;
    }

    public static WSDK_EnumCAHAState fromValue(int value) {
        // Numbers 9 through 126 return null, as does any negative number.
        switch(value) {
            case 0: return WSDK_CAHA_STATE_INACTIVE;
            case 1: return WSDK_CAHA_STATE_INTERNET_CHECK;
            case 2: return WSDK_CAHA_STATE_INTERNEY_CONNECTED;
            case 3: return WSDK_CAHA_STATE_CREDENTIAL_CHECK;
            case 4: return WSDK_CAHA_STATE_ENTITLEMENT_OK;
            case 5: return WSDK_CAHA_STATE_UPLOADING;
            case 6: return WSDK_CAHA_STATE_UPLOADING_COMPLETE;
            case 7: return WSDK_CAHA_STATE_SHUTTING_DOWN;
            case 8: return WSDK_CAHA_STATE_ERROR;
            case 127: return WSDK_CAHA_STATE_CSI_ERR;
            default: return null;
        }
    }

    public int getValue() {
        return value;
    }
}
