/*
 * Defines an immutable Wire protobuf message that answers a take-ownership request, carrying a
 * required enum result (tag 1) and a required int32 ownership_handle (tag 2). ADAPTER converts
 * between the message and its wire bytes, and CREATOR uses the same adapter for Android parceling.
 * Decoding gathers fields in a Builder whose build throws when either value is missing. Unknown
 * enum numbers for result and unrecognised tags are preserved as unknown fields and written back
 * after the known fields when encoding.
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
 * Response message to a take-ownership request, carrying the generic result
 * and the ownership handle.
 */
public final class ResponseTakeOwnership extends AndroidMessage<ResponseTakeOwnership, ResponseTakeOwnership.Builder> {
    /**
     * ADAPTER must be initialised before CREATOR, which is created from it, because static fields
     * initialise in declaration order.
     */
    public final static ProtoAdapter<ResponseTakeOwnership> ADAPTER = new ProtoAdapter_ResponseTakeOwnership();
    public final static Parcelable.Creator<ResponseTakeOwnership> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    public static final EnumResultGeneric DEFAULT_RESULT = EnumResultGeneric.RESULT_UNKNOWN;

    public static final Integer DEFAULT_OWNERSHIP_HANDLE = 0;

    @WireField(
            tag = 1,
            adapter = "com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final EnumResultGeneric result;

    /**
     * Declared as INT32, so a negative handle is sign-extended to a ten-byte varint on the wire.
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer ownership_handle;

    public ResponseTakeOwnership(EnumResultGeneric result, Integer ownership_handle) {
        this(result, ownership_handle, ByteString.EMPTY);
    }

    /**
     * No null check is made here; equals and hashCode call methods on both fields, so both must be
     * non-null, as build ensures.
     */
    public ResponseTakeOwnership(EnumResultGeneric result, Integer ownership_handle, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.result = result;
        this.ownership_handle = ownership_handle;
    }

    /**
     * Copies the known fields and unknown bytes into a fresh Builder so that build returns an
     * equal message; redact depends on it.
     */
    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.result = result;
        builder.ownership_handle = ownership_handle;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Preserved unknown bytes count toward equality along with result and ownership_handle.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ResponseTakeOwnership)) return false;
        ResponseTakeOwnership o = (ResponseTakeOwnership) other;
        return unknownFields().equals(o.unknownFields())
                && result.equals(o.result)
                && ownership_handle.equals(o.ownership_handle);
    }

    /**
     * Caches into the inherited hashCode field, where 0 means not yet computed; a real hash of 0
     * is simply recomputed on each call.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + this.result.hashCode();
            result = result * 37 + ownership_handle.hashCode();
            hashCode = result;
        }
        return result;
    }

    /**
     * Builds ", result=..., ownership_handle=..." and then swaps the leading ", " for the class
     * name and an opening brace.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", result=").append(result);
        builder.append(", ownership_handle=").append(ownership_handle);
        return builder.replace(0, 2, "ResponseTakeOwnership{").append('}').toString();
    }

    private static final class ProtoAdapter_ResponseTakeOwnership extends ProtoAdapter<ResponseTakeOwnership> {
        ProtoAdapter_ResponseTakeOwnership() {
            super(FieldEncoding.LENGTH_DELIMITED, ResponseTakeOwnership.class);
        }

        @Override
        public int encodedSize(ResponseTakeOwnership value) {
            // For tag 2 the key takes one byte ((2<<3)|0 = 16), so a handle of 5 adds 2 bytes and
            // a handle of -1 adds 11; this must match what encode writes.
            return EnumResultGeneric.ADAPTER.encodedSizeWithTag(1, value.result)
                    + ProtoAdapter.INT32.encodedSizeWithTag(2, value.ownership_handle)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ResponseTakeOwnership value) throws IOException {
            // Fields are written by ascending tag, followed by the raw unknown bytes exactly as
            // they were kept.
            EnumResultGeneric.ADAPTER.encodeWithTag(writer, 1, value.result);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.ownership_handle);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ResponseTakeOwnership decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Reads until nextTag signals the end of this message with -1; endMessage then checks
            // and closes the length-delimited scope.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: {
                        try {
                            builder.result(EnumResultGeneric.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // An unrecognised result number is stored as a VARINT unknown field
                            // instead of failing, which leaves result null unless another tag-1
                            // entry decodes; build then rejects the message.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 2: {
                        // An int32 has no catch block, since every decoded value is accepted
                        // as-is; if tag 2 repeats, the last value wins.
                        builder.ownership_handle(ProtoAdapter.INT32.decode(reader));
                        break;
                    }
                    default: {
                        // Any other tag is read by the raw adapter for its wire encoding and kept
                        // unchanged.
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
        public ResponseTakeOwnership redact(ResponseTakeOwnership value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Builds {@code ResponseTakeOwnership} using the {@code result}
     * and {@code ownership_handle} fields of the object
     */
    public static final class Builder extends Message.Builder<ResponseTakeOwnership, Builder> {
        public EnumResultGeneric result;

        public Integer ownership_handle;

        public Builder() {
        }

        public Builder result(EnumResultGeneric result) {
            this.result = result;
            return this;
        }

        public Builder ownership_handle(Integer ownership_handle) {
            this.ownership_handle = ownership_handle;
            return this;
        }

        @Override
        public ResponseTakeOwnership build() {
            // The check fails unless both setters, or decode, supplied a value, and the thrown
            // exception lists which fields were missing.
            if (result == null
                    || ownership_handle == null) {
                throw Internal.missingRequiredFields(result, "result",
                        ownership_handle, "ownership_handle");
            }
            return new ResponseTakeOwnership(result, ownership_handle, super.buildUnknownFields());
        }
    }
}
