/*
 * Maps six category codes to wire numbers 0 to 4 and 127 for Wire, which writes getValue and
 * resolves the numbers it reads with fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumDeviceMgrCat implements WireEnum {
    WSDK_DEVICE_MGR_CAT_0(0),
    WSDK_DEVICE_MGR_CAT_1(1),
    WSDK_DEVICE_MGR_CAT_2(2),
    WSDK_DEVICE_MGR_CAT_3(3),
    WSDK_DEVICE_MGR_CAT_4(4),
    WSDK_DEVICE_MGR_CAT_CSI_ERR(127);

    /**
     * Built once when the class loads and shared by every message that carries this enum.
     */
    public static final ProtoAdapter<WSDK_EnumDeviceMgrCat> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumDeviceMgrCat.class);

    private final int value;

    WSDK_EnumDeviceMgrCat(int value) {
        this.value = value;
    }

    public static WSDK_EnumDeviceMgrCat fromValue(int value) {
        // 127 has its own case, so it resolves to WSDK_DEVICE_MGR_CAT_CSI_ERR, while 5 to 126
        // reach the default and yield null.
        switch(value) {
            case 0: return WSDK_DEVICE_MGR_CAT_0;
            case 1: return WSDK_DEVICE_MGR_CAT_1;
            case 2: return WSDK_DEVICE_MGR_CAT_2;
            case 3: return WSDK_DEVICE_MGR_CAT_3;
            case 4: return WSDK_DEVICE_MGR_CAT_4;
            case 127: return WSDK_DEVICE_MGR_CAT_CSI_ERR;
            default: return null;

        }
    }

    public int getValue() {
        return value;
    }
}
