/*
 * Maps six category codes to wire numbers, 0 to 4 plus 127, for Wire encoding through getValue and
 * decoding through fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumCAHACat implements WireEnum {
    WSDK_CAHA_CAT_0(0),
    WSDK_CAHA_CAT_1(1),
    WSDK_CAHA_CAT_2(2),
    WSDK_CAHA_CAT_3(3),
    WSDK_CAHA_CAT_4(4),
    WSDK_CAHA_CAT_CSI_ERR(127);

    public static final ProtoAdapter<WSDK_EnumCAHACat> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumCAHACat.class);

    private final int value;

    WSDK_EnumCAHACat(int value) {
        this.value = value;
    }

    public static WSDK_EnumCAHACat fromValue(int value) {
        // The numbers jump from 4 to 127, so 5 through 126 fall to the default and return null,
        // while 127 resolves to WSDK_CAHA_CAT_CSI_ERR.
        switch(value) {
            case 0: return WSDK_CAHA_CAT_0;
            case 1: return WSDK_CAHA_CAT_1;
            case 2: return WSDK_CAHA_CAT_2;
            case 3: return WSDK_CAHA_CAT_3;
            case 4: return WSDK_CAHA_CAT_4;
            case 127: return WSDK_CAHA_CAT_CSI_ERR;
            default: return null;
        }
    }

    public int getValue() {
        return value;
    }
}
