/*
 * Wire enum for the time_unit field of a suspend instruction entry, with TIMEUNIT_UNKNOWN at 0 and
 * minutes, hours and days at 1 to 3. ADAPTER writes getValue() and decodes through fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wirelessManagement;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum EnumTimeUnit
        implements WireEnum {
    TIMEUNIT_UNKNOWN(0),
    TIMEUNIT_MINUTES(1),
    TIMEUNIT_HOURS(2),
    TIMEUNIT_DAYS(3);

    public static final ProtoAdapter<EnumTimeUnit> ADAPTER = ProtoAdapter.newEnumAdapter(
            EnumTimeUnit.class);

    private final int value;

    EnumTimeUnit(int value) {
        this.value = value;
    }

    public static EnumTimeUnit fromValue(int value) {
        // Any number outside 0 to 3 returns null. The decoded entry then keeps the number only as
        // an unknown field, so its time_unit stays null and build() rejects the entry.
        switch (value) {
            case 0:
                return TIMEUNIT_UNKNOWN;
            case 1:
                return TIMEUNIT_MINUTES;
            case 2:
                return TIMEUNIT_HOURS;
            case 3:
                return TIMEUNIT_DAYS;
            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }
}
