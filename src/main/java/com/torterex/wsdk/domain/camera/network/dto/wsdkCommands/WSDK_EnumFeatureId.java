/*
 * Maps six feature identifiers to wire numbers 240 to 245, with getValue used for encoding and
 * fromValue for decoding.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Ordinals run from 0 to 5 while the numbers run from 240 to 245, so each number is the ordinal
 * plus 240.
 */
public enum WSDK_EnumFeatureId implements WireEnum {
    WSDK_FID_COMMAND_LOW(240),
    WSDK_FID_COMMAND_HIGH(241),
    WSDK_FID_SETTING_LOW(242),
    WSDK_FID_SETTING_HIGH(243),
    WSDK_FID_QUERY_LOW(244),
    WSDK_FID_QUERY_HIGH(245);

    public static final ProtoAdapter<WSDK_EnumFeatureId> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumFeatureId.class);

    private final int value;

    WSDK_EnumFeatureId(int value) {
        this.value = value;
    }

    /**
     * No constant uses 0, so fromValue(0) returns null just as 239 or 246 does; only 240 to 245
     * resolve.
     */
    public static WSDK_EnumFeatureId fromValue(int value) {
        switch(value) {
            case 240: return WSDK_FID_COMMAND_LOW;
            case 241: return WSDK_FID_COMMAND_HIGH;
            case 242: return WSDK_FID_SETTING_LOW;
            case 243: return WSDK_FID_SETTING_HIGH;
            case 244: return WSDK_FID_QUERY_LOW;
            case 245: return WSDK_FID_QUERY_HIGH;
            default: return null;
        }
    }

    public int getValue() {
        return value;
    }
}
