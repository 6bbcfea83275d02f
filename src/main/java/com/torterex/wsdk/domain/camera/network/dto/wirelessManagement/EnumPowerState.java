/*
 * Wire enum for the power_state field of a suspend instruction entry, numbered 0 to 4 with UNKNOWN
 * at 0. ADAPTER writes getValue() as the field value and reads it back through fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wirelessManagement;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum EnumPowerState
        implements WireEnum {
    UNKNOWN(0),
    BLE_STA_AP(1),
    BLE_STA(2),
    BLE(3),
    OFF(4);

    public static final ProtoAdapter<EnumPowerState> ADAPTER = ProtoAdapter.newEnumAdapter(
            EnumPowerState.class);

    private final int value;

    EnumPowerState(int value) {
        this.value = value;
    }

    public static EnumPowerState fromValue(int value) {
        // Numbers outside 0 to 4 return null. The entry decoder catches the resulting
        // enum-not-found error and keeps the raw number as an unknown field.
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return BLE_STA_AP;
            case 2:
                return BLE_STA;
            case 3:
                return BLE;
            case 4:
                return OFF;
            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }
}
