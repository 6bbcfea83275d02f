/*
 * Maps six error codes to wire numbers 0 to 4 and 127; getValue supplies the number Wire writes,
 * and fromValue turns a number it reads back into a constant.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumCAHAErr implements WireEnum {
    WSDK_CAHA_ERR_0(0),
    WSDK_CAHA_ERR_1(1),
    WSDK_CAHA_ERR_2(2),
    WSDK_CAHA_ERR_3(3),
    WSDK_CAHA_ERR_4(4),
    WSDK_CAHA_ERR_CSI_ERR(127);

    public static final ProtoAdapter<WSDK_EnumCAHAErr> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumCAHAErr.class);

    private final int value;

    WSDK_EnumCAHAErr(int value) {
        this.value = value;
    }

    public static WSDK_EnumCAHAErr fromValue(int value) {
        // Only the six listed numbers resolve; for example, 5 or 126 returns null, so callers must
        // handle the gap below 127.
        switch(value) {
            case 0: return WSDK_CAHA_ERR_0;
            case 1: return WSDK_CAHA_ERR_1;
            case 2: return WSDK_CAHA_ERR_2;
            case 3: return WSDK_CAHA_ERR_3;
            case 4: return WSDK_CAHA_ERR_4;
            case 127: return WSDK_CAHA_ERR_CSI_ERR;
            default: return null;
        }
    }

    public int getValue() {
        return value;
    }
}
