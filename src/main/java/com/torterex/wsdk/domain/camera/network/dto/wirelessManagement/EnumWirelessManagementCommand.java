/*
 * Wire enum of command identifiers. Requests use 0 to 4 and the _RSP responses use 128 to 132,
 * each 128 above a request number; for example, PAIRING_FINISH 1 sits opposite PAIRING_FINISH_RSP
 * 129. ADAPTER encodes the number from getValue() and decodes it via fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wirelessManagement;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum EnumWirelessManagementCommand
        implements WireEnum {
    /**
     * Declaration order interleaves requests and responses, so ordinal() does not match the wire
     * number (GENERIC_RSP has ordinal 1 but value 128); use getValue().
     */
    PING(0),
    GENERIC_RSP(128),
    PAIRING_FINISH(1),
    PAIRING_FINISH_RSP(129),
    SET_SUSPEND_SEQUENCE(2),
    SET_SUSPEND_SEQUENCE_RSP(130),
    SET_RESUME_SEQUENCE(3),
    SET_RESUME_SEQUENCE_RSP(131),
    SET_COLDBOOT_SEQUENCE(4),
    SET_COLDBOOT_SEQUENCE_RSP(132);

    public static final ProtoAdapter<EnumWirelessManagementCommand> ADAPTER =
            ProtoAdapter.newEnumAdapter(EnumWirelessManagementCommand.class);

    private final int value;

    EnumWirelessManagementCommand(int value) {
        this.value = value;
    }

    public static EnumWirelessManagementCommand fromValue(int value) {
        // Cases are sorted by number, not by declaration order. Numbers 5 to 127, numbers above
        // 132 and negative numbers all return null.
        switch (value) {
            case 0:
                return PING;
            case 1:
                return PAIRING_FINISH;
            case 2:
                return SET_SUSPEND_SEQUENCE;
            case 3:
                return SET_RESUME_SEQUENCE;
            case 4:
                return SET_COLDBOOT_SEQUENCE;
            case 128:
                return GENERIC_RSP;
            case 129:
                return PAIRING_FINISH_RSP;
            case 130:
                return SET_SUSPEND_SEQUENCE_RSP;
            case 131:
                return SET_RESUME_SEQUENCE_RSP;
            case 132:
                return SET_COLDBOOT_SEQUENCE_RSP;
            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }
}
