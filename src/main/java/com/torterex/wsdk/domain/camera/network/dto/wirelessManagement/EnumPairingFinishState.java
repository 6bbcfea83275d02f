/*
 * Two-state Wire enum used as the result field of RequestPairingFinish. Each constant holds its
 * protobuf number, fromValue maps a number back to a constant, and ADAPTER reads and writes the
 * field using those numbers.
 */
package com.torterex.wsdk.domain.camera.network.dto.wirelessManagement;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum EnumPairingFinishState
        implements WireEnum {
    SUCCESS(0),
    FAILED(1);

    public static final ProtoAdapter<EnumPairingFinishState> ADAPTER =
            ProtoAdapter.newEnumAdapter(EnumPairingFinishState.class);

    private final int value;

    EnumPairingFinishState(int value) {
        this.value = value;
    }

    /**
     * Any number other than 0 or 1 returns null instead of throwing.
     */
    public static EnumPairingFinishState fromValue(int value) {
        switch (value) {
            case 0:
                return SUCCESS;
            case 1:
                return FAILED;
            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }
}
