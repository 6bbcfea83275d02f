/*
 * Maps the three association states to and from their wire numbers 0 to 2, so Wire can encode a
 * constant through getValue and decode a number through fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumAssociationState implements WireEnum {
    WSDK_ASSOCIATION_STATE_NOT_ASSOCIATED(0),
    WSDK_ASSOCIATION_STATE_ASSOCIATED(1),
    WSDK_ASSOCIATION_STATE_ASSOCIATED_ANOTHER_USER(2);

    public static final ProtoAdapter<WSDK_EnumAssociationState> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumAssociationState.class);

    private final int value;

    WSDK_EnumAssociationState(int value) {
        this.value = value;
    }

    /**
     * Any number outside 0 to 2, such as 3 or -1, returns null rather than throwing, so callers
     * must check the result.
     */
    public static WSDK_EnumAssociationState fromValue(int value) {
        switch(value) {
            case 0: return WSDK_ASSOCIATION_STATE_NOT_ASSOCIATED;
            case 1: return WSDK_ASSOCIATION_STATE_ASSOCIATED;
            case 2: return WSDK_ASSOCIATION_STATE_ASSOCIATED_ANOTHER_USER;
            default: return null;
        }
    }

    public int getValue() {
        return value;
    }
}
