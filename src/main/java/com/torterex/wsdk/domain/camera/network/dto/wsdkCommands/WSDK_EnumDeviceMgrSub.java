/*
 * Maps six sub-codes, 0 to 4 and 127, to their wire numbers so Wire can write a constant with
 * getValue and read it back with fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumDeviceMgrSub implements WireEnum {
    WSDK_DEVICE_MGR_SUB_0(0),
    WSDK_DEVICE_MGR_SUB_1(1),
    WSDK_DEVICE_MGR_SUB_2(2),
    WSDK_DEVICE_MGR_SUB_3(3),
    WSDK_DEVICE_MGR_SUB_4(4),
    WSDK_DEVICE_MGR_SUB_CSI_ERR(127);

    public static final ProtoAdapter<WSDK_EnumDeviceMgrSub> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumDeviceMgrSub.class);

    /**
     * Holds the number written on the wire, which for WSDK_DEVICE_MGR_SUB_CSI_ERR differs from its
     * ordinal of 5.
     */
    private final int value;

    WSDK_EnumDeviceMgrSub(int value) {
        this.value = value;
    }

    public static WSDK_EnumDeviceMgrSub fromValue(int value) {
        // Unlisted numbers fall through to null; 127 is the only value above 4 that resolves, to
        // WSDK_DEVICE_MGR_SUB_CSI_ERR.
        switch(value) {
            case 0: return WSDK_DEVICE_MGR_SUB_0;
            case 1: return WSDK_DEVICE_MGR_SUB_1;
            case 2: return WSDK_DEVICE_MGR_SUB_2;
            case 3: return WSDK_DEVICE_MGR_SUB_3;
            case 4: return WSDK_DEVICE_MGR_SUB_4;
            case 127: return WSDK_DEVICE_MGR_SUB_CSI_ERR;
            default: return null;
        }
    }

    public int getValue() {
        return value;
    }
}
