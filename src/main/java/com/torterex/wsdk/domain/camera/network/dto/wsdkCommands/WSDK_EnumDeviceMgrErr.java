/*
 * Maps six error codes, 0 to 4 and 127, to and from wire numbers; getValue gives Wire the number
 * to write, and fromValue turns a number it reads back into a constant.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumDeviceMgrErr implements WireEnum {
    WSDK_DEVICE_MGR_ERR_0(0),
    WSDK_DEVICE_MGR_ERR_1(1),
    WSDK_DEVICE_MGR_ERR_2(2),
    WSDK_DEVICE_MGR_ERR_3(3),
    WSDK_DEVICE_MGR_ERR_4(4),
    WSDK_DEVICE_MGR_ERR_CSI_ERR(127);

    public static final ProtoAdapter<WSDK_EnumDeviceMgrErr> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumDeviceMgrErr.class);

    private final int value;

    WSDK_EnumDeviceMgrErr(int value) {
        this.value = value;
    }

    public static WSDK_EnumDeviceMgrErr fromValue(int value) {
        // Returns null for any number not listed, for example 6, so decoding sees it as unknown
        // instead of as a wrong constant.
        switch(value) {
            case 0: return WSDK_DEVICE_MGR_ERR_0;
            case 1: return WSDK_DEVICE_MGR_ERR_1;
            case 2: return WSDK_DEVICE_MGR_ERR_2;
            case 3: return WSDK_DEVICE_MGR_ERR_3;
            case 4: return WSDK_DEVICE_MGR_ERR_4;
            case 127: return WSDK_DEVICE_MGR_ERR_CSI_ERR;
            default: return null;
        }
    }

    public int getValue() {
        return value;
    }
}
