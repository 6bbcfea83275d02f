/*
 * Immutable Wire protobuf message carrying an ordered list of suspend instructions. Each entry is
 * a nested message with a time unit, a power state and a time value, all three required. The outer
 * message is encoded as one length-delimited tag-1 record per entry in list order, followed by any
 * preserved unknown bytes. Decoding appends each tag-1 record to a Builder list, so order is kept
 * and an empty or absent list is valid. Both levels follow the same pattern: a Builder that checks
 * its fields in build(), an adapter whose decode ends in that build(), and a CREATOR that parcels
 * through ADAPTER.
 */
package com.torterex.wsdk.domain.camera.network.dto.wirelessManagement;

import android.os.Parcelable;

import com.squareup.wire.AndroidMessage;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class RequestSetSuspendSequence
        extends AndroidMessage<RequestSetSuspendSequence, RequestSetSuspendSequence.Builder> {
    public static final ProtoAdapter<RequestSetSuspendSequence> ADAPTER = new ProtoAdapter_RequestSetSuspendSequence();

    public static final Parcelable.Creator<RequestSetSuspendSequence> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * Repeated field: entries keep wire order, duplicates are allowed, and the list may be empty,
     * since no required check applies.
     */
    @WireField(
            tag = 1,
            adapter = "com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.RequestSetSuspendSequence$SuspendInstructionEntry#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<SuspendInstructionEntry> entries;

    public RequestSetSuspendSequence(List<SuspendInstructionEntry> entries) {
        this(entries, ByteString.EMPTY);
    }

    public RequestSetSuspendSequence(List<SuspendInstructionEntry> entries, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // Passed through Internal.immutableCopyOf so the message exposes an unmodifiable list;
        // change entries through newBuilder() instead.
        this.entries = Internal.immutableCopyOf("entries", entries);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        // The builder gets a mutable list from Internal.copyOf, which redact needs because it
        // replaces elements of builder.entries in place.
        builder.entries = Internal.copyOf("entries", entries);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RequestSetSuspendSequence)) {
            return false;
        }
        RequestSetSuspendSequence o = (RequestSetSuspendSequence) other;
        // Lists compare element by element in order, so the same instructions in a different order
        // give unequal messages.
        return unknownFields().equals(o.unknownFields())
                && entries.equals(o.entries);
    }

    @Override
    public int hashCode() {
        // Cached in the inherited hashCode field, where 0 means not yet computed.
        int result = hashCode;

        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + entries.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // An empty list is skipped, so the replace runs on an empty builder and the result is just
        // RequestSetSuspendSequence{}.
        if (!entries.isEmpty()) {
            builder.append(", entries=").append(entries);
        }
        return builder.replace(0, 2, "RequestSetSuspendSequence{").append('}').toString();
    }

    /**
     * One step of the suspend sequence, encoded as a nested length-delimited message under tag 1
     * of the outer message, with its own adapter, builder and parcel creator.
     */
    public static final class SuspendInstructionEntry
            extends AndroidMessage<SuspendInstructionEntry, SuspendInstructionEntry.Builder> {
        public static final ProtoAdapter<SuspendInstructionEntry> ADAPTER =
                new ProtoAdapter_SuspendInstructionEntry();

        public static final Parcelable.Creator<SuspendInstructionEntry> CREATOR =
                AndroidMessage.newCreator(ADAPTER);

        private static final long serialVersionUID = 0L;

        public static final EnumTimeUnit DEFAULT_TIME_UNIT = EnumTimeUnit.TIMEUNIT_UNKNOWN;

        public static final EnumPowerState DEFAULT_POWER_STATE = EnumPowerState.UNKNOWN;

        public static final Integer DEFAULT_TIME_VALUE = 0;

        @WireField(
                tag = 1,
                adapter = "com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.EnumTimeUnit#ADAPTER",
                label = WireField.Label.REQUIRED
        )
        public final EnumTimeUnit time_unit;

        @WireField(
                tag = 2,
                adapter = "com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.EnumPowerState#ADAPTER",
                label = WireField.Label.REQUIRED
        )
        public final EnumPowerState power_state;

        /**
         * INT32 encodes negative values as ten-byte varints, so this field takes 2 to 11 bytes
         * including its key.
         */
        @WireField(
                tag = 3,
                adapter = "com.squareup.wire.ProtoAdapter#INT32",
                label = WireField.Label.REQUIRED
        )
        public final Integer time_value;

        public SuspendInstructionEntry(EnumTimeUnit time_unit, EnumPowerState power_state, Integer time_value) {
            this(time_unit, power_state, time_value, ByteString.EMPTY);
        }

        public SuspendInstructionEntry(EnumTimeUnit time_unit, EnumPowerState power_state, Integer time_value,
                                       ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.time_unit = time_unit;
            this.power_state = power_state;
            this.time_value = time_value;
        }

        @Override
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.time_unit = time_unit;
            builder.power_state = power_state;
            builder.time_value = time_value;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof SuspendInstructionEntry)) {
                return false;
            }
            SuspendInstructionEntry o = (SuspendInstructionEntry) other;
            // All three fields are compared after the unknown fields; build() keeps them non-null.
            return unknownFields().equals(o.unknownFields())
                    && time_unit.equals(o.time_unit)
                    && power_state.equals(o.power_state)
                    && time_value.equals(o.time_value);
        }

        @Override
        public int hashCode() {
            // Folds in the unknown fields, then time_unit, power_state and time_value, multiplying
            // by 37 before each, and caches the result.
            int result = hashCode;

            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + time_unit.hashCode();
                result = result * 37 + power_state.hashCode();
                result = result * 37 + time_value.hashCode();
                hashCode = result;
            }
            return result;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            builder.append(", time_unit=").append(time_unit);
            builder.append(", power_state=").append(power_state);
            builder.append(", time_value=").append(time_value);
            // Produces, for example, SuspendInstructionEntry{time_unit=TIMEUNIT_MINUTES,
            // power_state=BLE, time_value=30}.
            return builder.replace(0, 2, "SuspendInstructionEntry{").append('}').toString();
        }

        private static final class ProtoAdapter_SuspendInstructionEntry extends ProtoAdapter<SuspendInstructionEntry> {
            ProtoAdapter_SuspendInstructionEntry() {
                super(FieldEncoding.LENGTH_DELIMITED, SuspendInstructionEntry.class);
            }

            @Override
            public int encodedSize(SuspendInstructionEntry value) {
                // Worked size: TIMEUNIT_MINUTES (1), BLE (3) and time_value 30 each take one key
                // byte and one value byte, 6 bytes in total. Inside the outer message, with its
                // tag and length prefix, that entry costs 8 bytes.
                return EnumTimeUnit.ADAPTER.encodedSizeWithTag(1, value.time_unit)
                        + EnumPowerState.ADAPTER.encodedSizeWithTag(2, value.power_state)
                        + ProtoAdapter.INT32.encodedSizeWithTag(3, value.time_value)
                        + value.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer,
                               SuspendInstructionEntry value) throws IOException {
                // Fields go out in tag order, and the unknown bytes are always written last.
                EnumTimeUnit.ADAPTER.encodeWithTag(writer, 1, value.time_unit);
                EnumPowerState.ADAPTER.encodeWithTag(writer, 2, value.power_state);
                ProtoAdapter.INT32.encodeWithTag(writer, 3, value.time_value);
                writer.writeBytes(value.unknownFields());
            }

            @Override
            public SuspendInstructionEntry decode(ProtoReader reader) throws IOException {
                Builder builder = new Builder();
                long token = reader.beginMessage();
                // Reads until nextTag() returns -1 at the end of this nested message's bytes.
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1:
                            try {
                                builder.time_unit(EnumTimeUnit.ADAPTER.decode(reader));
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                // An unknown time unit number is kept as a varint unknown field
                                // and time_unit stays null, so build() below fails unless another
                                // tag-1 occurrence carried a known value.
                                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                            }
                            break;
                        case 2:
                            try {
                                builder.power_state(EnumPowerState.ADAPTER.decode(reader));
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                // An unrecognized power state number is handled the same way.
                                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                            }
                            break;
                        case 3:
                            builder.time_value(ProtoAdapter.INT32.decode(reader));
                            break;
                        default:
                            // Unrecognized tags are decoded raw by their wire encoding and
                            // retained.
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
                reader.endMessage(token);
                return builder.build();
            }

            @Override
            public SuspendInstructionEntry redact(SuspendInstructionEntry value) {
                // None of the three fields is marked redacted, so redaction drops only the unknown
                // fields.
                Builder builder = value.newBuilder();
                builder.clearUnknownFields();
                return builder.build();
            }
        }

        /**
         * Collects the three fields, all initially null, until build() checks them.
         */
        public static final class Builder
                extends Message.Builder<SuspendInstructionEntry, SuspendInstructionEntry.Builder> {
            public EnumTimeUnit time_unit;

            public EnumPowerState power_state;

            public Integer time_value;

            public Builder() {
            }

            public Builder time_unit(EnumTimeUnit time_unit) {
                this.time_unit = time_unit;
                return this;
            }

            public Builder power_state(EnumPowerState power_state) {
                this.power_state = power_state;
                return this;
            }

            public Builder time_value(Integer time_value) {
                this.time_value = time_value;
                return this;
            }

            @Override
            public SuspendInstructionEntry build() {
                // All three are required. The exception lists each field still null; for example,
                // only time_value when the unit and power state were set.
                if (time_unit == null
                        || power_state == null
                        || time_value == null) {
                    throw Internal.missingRequiredFields(time_unit, "time_unit",
                            power_state, "power_state",
                            time_value, "time_value");
                }
                return new SuspendInstructionEntry(time_unit, power_state, time_value, super.buildUnknownFields());
            }
        }
    }

    public static final class Builder extends Message.Builder<RequestSetSuspendSequence, Builder> {
        public List<SuspendInstructionEntry> entries;

        public Builder() {
            // Starts with an empty mutable list so decode can add entries directly, and build() on
            // a fresh builder yields an empty sequence.
            entries = Internal.newMutableList();
        }

        public Builder entries(List<SuspendInstructionEntry> entries) {
            // Null elements are rejected, and the list object itself is kept by reference until
            // build().
            Internal.checkElementsNotNull(entries);
            this.entries = entries;
            return this;
        }

        @Override
        public RequestSetSuspendSequence build() {
            // No required-field check here: an empty list builds a valid message, and each entry's
            // fields were checked when that entry was built.
            return new RequestSetSuspendSequence(entries, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_RequestSetSuspendSequence
            extends ProtoAdapter<RequestSetSuspendSequence> {
        ProtoAdapter_RequestSetSuspendSequence() {
            super(FieldEncoding.LENGTH_DELIMITED, RequestSetSuspendSequence.class);
        }

        @Override
        public int encodedSize(RequestSetSuspendSequence value) {
            // asRepeated() counts a tag-1 key, a length prefix and a body for each entry, so two
            // 6-byte entries give 16 bytes, and an empty list adds nothing.
            return SuspendInstructionEntry.ADAPTER.asRepeated().encodedSizeWithTag(1, value.entries)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RequestSetSuspendSequence value) throws IOException {
            // Each entry is written as its own tag-1 record in list order, followed by the unknown
            // bytes.
            SuspendInstructionEntry.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.entries);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RequestSetSuspendSequence decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // Each tag-1 record appends one entry, so records accumulate rather than
                        // overwrite. An entry that fails its required-field check throws out of
                        // this whole decode.
                        builder.entries.add(SuspendInstructionEntry.ADAPTER.decode(reader));
                        break;
                    default:
                        // Other tags are kept as unknown fields.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public RequestSetSuspendSequence redact(RequestSetSuspendSequence value) {
            Builder builder = value.newBuilder();
            // Redacts each entry with the entry adapter, which clears that entry's unknown fields,
            // then clears the outer message's own unknown fields.
            Internal.redactElements(builder.entries, SuspendInstructionEntry.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
