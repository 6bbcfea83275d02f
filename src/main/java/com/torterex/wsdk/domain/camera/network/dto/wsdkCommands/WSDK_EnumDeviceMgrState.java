/*
 * Maps six device-manager states to wire numbers, 0 to 4 in constant order and then 127; Wire
 * encodes with getValue and decodes with fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * For the first five constants the ordinal matches the number, but WSDK_DEVICE_MGR_STATE_CSI_ERR
 * has ordinal 5 and number 127, so compare with getValue.
 */
public enum WSDK_EnumDeviceMgrState implements WireEnum {
    WSDK_DEVICE_MGR_STATE_INACTIVE(0),
    WSDK_DEVICE_MGR_STATE_PROVISIONING(1),
    WSDK_DEVICE_MGR_STATE_AUTHORIZING(2),
    WSDK_DEVICE_MGR_STATE_AUTHORIZED(3),
    WSDK_DEVICE_MGR_STATE_SETUP_COMPLETE(4),
    WSDK_DEVICE_MGR_STATE_CSI_ERR(127);

    public static final ProtoAdapter<WSDK_EnumDeviceMgrState> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumDeviceMgrState.class);

    private final int value;

    WSDK_EnumDeviceMgrState(int value) {
        this.value = value;
    }

    public static WSDK_EnumDeviceMgrState fromValue(int value) {
        switch(value) {
            case 0: return WSDK_DEVICE_MGR_STATE_INACTIVE;
            case 1: return WSDK_DEVICE_MGR_STATE_PROVISIONING;
            case 2: return WSDK_DEVICE_MGR_STATE_AUTHORIZING;
            case 3: return WSDK_DEVICE_MGR_STATE_AUTHORIZED;
            case 4: return WSDK_DEVICE_MGR_STATE_SETUP_COMPLETE;
            case 127: return WSDK_DEVICE_MGR_STATE_CSI_ERR;
            // Any other number, such as 5, returns null.
            default: return null;
        }
    }

    public int getValue() {
        return value;
    }
}
