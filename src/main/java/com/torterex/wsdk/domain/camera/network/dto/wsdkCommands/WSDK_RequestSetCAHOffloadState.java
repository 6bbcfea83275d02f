/*
 * Carries one required offload state, an enum constant, as an immutable protobuf message that the
 * nested Wire adapter encodes, decodes and redacts, and that CREATOR carries through Android
 * parcels. Every instance made by the Builder or by decode() passes through build(), which throws
 * unless offload_state is set. On decoding, a number under tag 1 that WSDK_EnumOffloadState's
 * adapter cannot map is kept as an unknown varint field instead of failing at once, and
 * unrecognised tags are kept the same way. encode() writes offload_state through the enum adapter
 * first, then the kept unknown bytes.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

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

import okio.ByteString;

public final class WSDK_RequestSetCAHOffloadState extends AndroidMessage<WSDK_RequestSetCAHOffloadState, WSDK_RequestSetCAHOffloadState.Builder> {
    /**
     * Shared codec used by the constructors, CREATOR and all encoding and decoding of this type.
     */
    public static final ProtoAdapter<WSDK_RequestSetCAHOffloadState> ADAPTER = new ProtoAdapter_WSDK_RequestSetCAHOffloadState();

    public static final Parcelable.Creator<WSDK_RequestSetCAHOffloadState> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * Schema default; build() does not apply it, so a missing state is an error rather than
     * turning into the UNKNOWN constant.
     */
    public static final WSDK_EnumOffloadState DEFAULT_OFFLOAD_STATE = WSDK_EnumOffloadState.WSDK_OFFLOAD_STATE_UNKNOWN;

    /**
     * The adapter is named as a string that Wire resolves to the enum's ADAPTER, which converts
     * between constants and their wire numbers.
     */
    @WireField(
            tag = 1,
            adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumOffloadState#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final WSDK_EnumOffloadState offload_state;

    public WSDK_RequestSetCAHOffloadState(WSDK_EnumOffloadState offload_state) {
        this(offload_state, ByteString.EMPTY);
    }

    /**
     * unknownFields carries the raw bytes of unmodelled tags, and of unmapped tag-1 numbers, into
     * equals(), hashCode() and encode().
     */
    public WSDK_RequestSetCAHOffloadState(WSDK_EnumOffloadState offload_state, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.offload_state = offload_state;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        // Copying both the state and the unknown fields lets a caller change the state and rebuild
        // without dropping kept bytes.
        builder.offload_state = offload_state;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof WSDK_RequestSetCAHOffloadState)) return false;
        WSDK_RequestSetCAHOffloadState o = (WSDK_RequestSetCAHOffloadState) other;
        return unknownFields().equals(o.unknownFields())
                && offload_state.equals(o.offload_state);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited field, where 0 means not computed, so it is worked
        // out on the first call and reused afterwards.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + offload_state.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // With the UNKNOWN constant this prints
        // WSDK_RequestSetCAHOffloadState{offload_state=WSDK_OFFLOAD_STATE_UNKNOWN}, once the
        // leading ", " is replaced below.
        builder.append(", offload_state=").append(offload_state);
        return builder.replace(0, 2, "WSDK_RequestSetCAHOffloadState{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<WSDK_RequestSetCAHOffloadState, Builder> {
        public WSDK_EnumOffloadState offload_state;

        public Builder() {
        }

        public Builder offload_state(WSDK_EnumOffloadState offload_state) {
            this.offload_state = offload_state;
            return this;
        }

        @Override
        public WSDK_RequestSetCAHOffloadState build() {
            // Also reached when the only tag 1 seen carried an unmapped number, because that
            // number was stored as an unknown field instead of being set here.
            if (offload_state == null) {
                throw Internal.missingRequiredFields(offload_state, "offload_state");
            }
            return new WSDK_RequestSetCAHOffloadState(offload_state, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_WSDK_RequestSetCAHOffloadState extends ProtoAdapter<WSDK_RequestSetCAHOffloadState> {
        ProtoAdapter_WSDK_RequestSetCAHOffloadState() {
            super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestSetCAHOffloadState.class);
        }

        @Override
        public int encodedSize(WSDK_RequestSetCAHOffloadState value) {
            // The enum's wire number is written as a varint, so a number below 128 costs one key
            // byte plus one value byte, 2 in all, plus the unknown fields.
            return WSDK_EnumOffloadState.ADAPTER.encodedSizeWithTag(1, value.offload_state)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, WSDK_RequestSetCAHOffloadState value) throws IOException {
            WSDK_EnumOffloadState.ADAPTER.encodeWithTag(writer, 1, value.offload_state);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public WSDK_RequestSetCAHOffloadState decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag() returns -1 at the end of the message; a later tag 1 with a known number
            // overwrites an earlier one.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        try {
                            builder.offload_state(WSDK_EnumOffloadState.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    default: {
                        // Any other tag is read with the raw adapter for its wire type and kept
                        // for re-encoding.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public WSDK_RequestSetCAHOffloadState redact(WSDK_RequestSetCAHOffloadState value) {
            // Returns a copy with the same offload_state and all unknown fields removed, including
            // any unmapped tag-1 numbers.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
