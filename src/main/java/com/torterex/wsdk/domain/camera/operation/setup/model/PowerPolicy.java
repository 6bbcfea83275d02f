/*
 * Describes a timed sequence of camera power states and encodes it as a RequestSetSuspendSequence.
 * The Builder starts with one zero-length entry for the first state. Each andThen gives the
 * current last entry a duration and appends a zero-length entry for the next state. The
 * constructor turns the int constants into enum-based instruction entries, and encode rebuilds the
 * request bytes from them on each call.
 */
package com.torterex.wsdk.domain.camera.operation.setup.model;

import com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.EnumPowerState;
import com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.EnumTimeUnit;
import com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.RequestSetSuspendSequence;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class PowerPolicy {
    public static final int TIME_UNIT_MINUTES = 1;
    public static final int TIME_UNIT_HOURS = 2;
    public static final int TIME_UNIT_DAYS = 3;

    /**
     * These annotations have source retention and list no allowed values, so they mark intent
     * without limiting which ints are passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PowerState {}
    public static final int POWER_STATE_OFF = 1;
    public static final int POWER_STATE_BLE = 2;
    public static final int POWER_STATE_BLE_STA = 3;
    public static final int POWER_STATE_BLE_STA_AP = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TimeUnit {}
    /**
     * This list is filled once in the constructor from the builder's entries, so later andThen
     * calls on the same builder do not change a policy that has already been built.
     */
    private final List<RequestSetSuspendSequence.SuspendInstructionEntry> entries = new ArrayList<>();

    public static class Builder {
        ArrayList<PowerPolicy.PowerStateEntry> entries;

        public Builder(@PowerState int powerState) {
            this.entries = new ArrayList<>();
            // The list always starts with one entry, so andThen always finds a last item.
            this.entries.add(new PowerPolicy.PowerStateEntry(PowerPolicy.TIME_UNIT_MINUTES, 0, powerState));
        }

        /**
         * For example, new Builder(POWER_STATE_BLE_STA_AP).andThen(5, TIME_UNIT_MINUTES,
         * POWER_STATE_BLE).andThen(2, TIME_UNIT_HOURS, POWER_STATE_OFF) yields AP for 5 minutes,
         * BLE for 2 hours, then OFF with 0 minutes. The final entry always has zero time.
         */
        public PowerPolicy.Builder andThen(int timeValue, @PowerPolicy.TimeUnit int timeUnit, @PowerState int nextPowerState) {
            int lastItemIndex = this.entries.size() - 1;
            PowerPolicy.PowerStateEntry lastItem = this.entries.get(lastItemIndex);
            // PowerStateEntry does not override equals, so remove matches by identity and drops
            // exactly the last entry.
            this.entries.remove(lastItem);
            // The previous state is kept, but it now carries the duration passed to this call.
            this.entries.add(new PowerPolicy.PowerStateEntry(timeUnit, timeValue, lastItem.PowerState));
            this.entries.add(new PowerPolicy.PowerStateEntry(PowerPolicy.TIME_UNIT_MINUTES, 0, nextPowerState));
            return this;
        }

        public PowerPolicy build() {
            return new PowerPolicy(this);
        }
    }

    private PowerPolicy(PowerPolicy.Builder builder) {
        for (PowerStateEntry entry : builder.entries) {
            entries.add(new RequestSetSuspendSequence.SuspendInstructionEntry.Builder()
                    .time_value(entry.TimeValue)
                    .power_state(toPowerState(entry.PowerState))
                    .time_unit(toTimeUnit(entry.TimeUnit))
                    .build()
            );
        }
    }

    public byte[] encode() {
        return new RequestSetSuspendSequence.Builder().entries(entries).build().encode();
    }

    static class PowerStateEntry {
        public final int TimeUnit;
        public final int TimeValue;
        public final int PowerState;

        public PowerStateEntry(@PowerPolicy.TimeUnit int timeUnit, int timeValue, @PowerState int powerState) {
            this.TimeUnit = timeUnit;
            this.TimeValue = timeValue;
            this.PowerState = powerState;
        }
    }

    /**
     * Any int outside 1 to 4 maps to EnumPowerState.UNKNOWN instead of throwing.
     */
    private static EnumPowerState toPowerState(int powerState){
        switch(powerState){
            case POWER_STATE_OFF: return EnumPowerState.OFF;
            case POWER_STATE_BLE: return EnumPowerState.BLE;
            case POWER_STATE_BLE_STA: return EnumPowerState.BLE_STA;
            case POWER_STATE_BLE_STA_AP: return EnumPowerState.BLE_STA_AP;
            default: return EnumPowerState.UNKNOWN;
        }
    }

    /**
     * Any int outside 1 to 3 maps to TIMEUNIT_UNKNOWN, and it is still encoded.
     */
    private static EnumTimeUnit toTimeUnit(@TimeUnit int timeUnit){
        switch(timeUnit){
            case TIME_UNIT_MINUTES: return EnumTimeUnit.TIMEUNIT_MINUTES;
            case TIME_UNIT_HOURS: return EnumTimeUnit.TIMEUNIT_HOURS;
            case TIME_UNIT_DAYS: return EnumTimeUnit.TIMEUNIT_DAYS;
            default: return EnumTimeUnit.TIMEUNIT_UNKNOWN;
        }
    }
}
