/*
 * Defines an immutable Wire protobuf message that answers a start-scanning request, with two
 * required enum fields: result (tag 1) and scanning_state (tag 2). The nested ADAPTER writes and
 * reads the wire form, and CREATOR reuses that same adapter for Android parceling. Decoding fills
 * a Builder and ends with Builder.build, which throws if either field is still null. Enum numbers
 * that cannot be decoded and unrecognised tags are kept as unknown fields, then written back after
 * the known fields on encode.
 */
package com.torterex.wsdk.domain.camera.network.dto.networkManagement;

import android.os.Parcelable;

import com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric;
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

/**
 * Response message to a start-scanning request, carrying the generic result
 * and the current scanning state.
 */
public final class ResponseStartScanning extends AndroidMessage<ResponseStartScanning, ResponseStartScanning.Builder> {
    /**
     * Static fields initialise in textual order, so ADAPTER must stay above CREATOR, which is
     * built from it, and above any constructor call that passes it to super.
     */
    public final static ProtoAdapter<ResponseStartScanning> ADAPTER = new ProtoAdapter_ResponseStartScanning();
    public final static Parcelable.Creator<ResponseStartScanning> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    public static final EnumResultGeneric DEFAULT_RESULT = EnumResultGeneric.RESULT_UNKNOWN;

    public static final EnumScanning DEFAULT_SCANNING_STATE = EnumScanning.SCANNING_UNKNOWN;

    /**
     * The adapter string names the enum's ADAPTER field, which Wire finds by reflection; REQUIRED
     * is what Builder.build enforces.
     */
    @WireField(
            tag = 1,
            adapter = "com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final EnumResultGeneric result;

    @WireField(
            tag = 2,
            adapter = "com.torterex.wsdk.domain.camera.network.dto.networkManagement.EnumScanning#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final EnumScanning scanning_state;

    /**
     * Creates a message with no preserved unknown fields.
     */
    public ResponseStartScanning(EnumResultGeneric result, EnumScanning scanning_state) {
        this(result, scanning_state, ByteString.EMPTY);
    }

    /**
     * Nothing here checks for null, but equals and hashCode dereference both fields, so callers
     * must pass non-null values as Builder.build guarantees.
     */
    public ResponseStartScanning(EnumResultGeneric result, EnumScanning scanning_state, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.result = result;
        this.scanning_state = scanning_state;
    }

    /**
     * Copies both fields and the preserved unknown bytes, so calling build on the result gives an
     * equal message; redact relies on this.
     */
    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.result = result;
        builder.scanning_state = scanning_state;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Unknown fields take part in equality, so two messages with the same result and state but
     * different preserved unknown bytes are not equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ResponseStartScanning)) return false;
        ResponseStartScanning o = (ResponseStartScanning) other;
        return unknownFields().equals(o.unknownFields())
                && result.equals(o.result)
                && scanning_state.equals(o.scanning_state);
    }

    /**
     * The hash is cached in the inherited hashCode field, with 0 meaning not yet computed; a hash
     * that really is 0 is recomputed on every call.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + this.result.hashCode();
            result = result * 37 + scanning_state.hashCode();
            hashCode = result;
        }
        return result;
    }

    /**
     * Each part starts with ", " and the first two characters are then replaced, giving for
     * example "ResponseStartScanning{result=X, scanning_state=Y}".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", result=").append(result);
        builder.append(", scanning_state=").append(scanning_state);
        return builder.replace(0, 2, "ResponseStartScanning{").append('}').toString();
    }

    private static final class ProtoAdapter_ResponseStartScanning extends ProtoAdapter<ResponseStartScanning> {
        ProtoAdapter_ResponseStartScanning() {
            super(FieldEncoding.LENGTH_DELIMITED, ResponseStartScanning.class);
        }

        @Override
        public int encodedSize(ResponseStartScanning value) {
            // Must match the bytes encode writes: each field's tag and value size, plus the raw
            // unknown bytes.
            return EnumResultGeneric.ADAPTER.encodedSizeWithTag(1, value.result)
                    + EnumScanning.ADAPTER.encodedSizeWithTag(2, value.scanning_state)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ResponseStartScanning value) throws IOException {
            // Known fields are written in tag order, and the preserved unknown bytes are appended
            // unchanged at the end.
            EnumResultGeneric.ADAPTER.encodeWithTag(writer, 1, value.result);
            EnumScanning.ADAPTER.encodeWithTag(writer, 2, value.scanning_state);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ResponseStartScanning decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // nextTag returns -1 at the end of this message's bounds, and endMessage(token) closes
            // the nesting that beginMessage opened.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: {
                        try {
                            builder.result(EnumResultGeneric.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // A number that EnumResultGeneric does not know is kept as a VARINT
                            // unknown field under tag 1; result then stays null unless another
                            // tag-1 entry decodes, so build throws.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 2: {
                        try {
                            builder.scanning_state(EnumScanning.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    default: {
                        // Unrecognised tags are read with the raw adapter for their wire encoding
                        // and kept verbatim for re-encoding.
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
        public ResponseStartScanning redact(ResponseStartScanning value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Builds {@code ResponseStartScanning} using the {@code result}
     * and {@code scanning_state} of the fields
     */
    public static final class Builder extends Message.Builder<ResponseStartScanning, Builder> {
        public EnumResultGeneric result;

        public EnumScanning scanning_state;

        public Builder() {
        }

        public Builder result(EnumResultGeneric result) {
            this.result = result;
            return this;
        }

        public Builder scanning_state(EnumScanning scanning_state) {
            this.scanning_state = scanning_state;
            return this;
        }

        @Override
        public ResponseStartScanning build() {
            // Each field starts as null, so a Builder that was never given both values fails here,
            // and the thrown exception names the fields that are missing.
            if (result == null
                    || scanning_state == null) {
                throw Internal.missingRequiredFields(result, "result",
                        scanning_state, "scanning_state");
            }
            // buildUnknownFields gathers everything added through addUnknownField or
            // addUnknownFields.
            return new ResponseStartScanning(result, scanning_state, super.buildUnknownFields());
        }
    }
}
