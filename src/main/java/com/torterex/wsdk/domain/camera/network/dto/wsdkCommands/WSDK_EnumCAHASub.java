/*
 * Maps six sub-codes to wire numbers 0 to 4 and 127, letting Wire write a constant with getValue
 * and read one back with fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumCAHASub implements WireEnum {
    WSDK_CAHA_SUB_0(0),
    WSDK_CAHA_SUB_1(1),
    WSDK_CAHA_SUB_2(2),
    WSDK_CAHA_SUB_3(3),
    WSDK_CAHA_SUB_4(4),
    WSDK_CAHA_SUB_CSI_ERR(127);

    /**
     * Built once when the class loads and shared by every caller; the adapter relies on fromValue
     * to resolve numbers it reads.
     */
    public static final ProtoAdapter<WSDK_EnumCAHASub> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumCAHASub.class);

    private final int value;

    WSDK_EnumCAHASub(int value) {
        this.value = value;
    }

    public static WSDK_EnumCAHASub fromValue(int value) {
        // A number such as 5 has no case and returns null; 127 is the only value above 4 that
        // resolves.
        switch(value) {
            case 0: return WSDK_CAHA_SUB_0;
            case 1: return WSDK_CAHA_SUB_1;
            case 2: return WSDK_CAHA_SUB_2;
            case 3: return WSDK_CAHA_SUB_3;
            case 4: return WSDK_CAHA_SUB_4;
            case 127: return WSDK_CAHA_SUB_CSI_ERR;
            default: return null;
        }
    }

    public int getValue() {
        return value;
    }
}
