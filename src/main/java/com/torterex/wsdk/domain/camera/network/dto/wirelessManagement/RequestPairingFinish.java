/*
 * Immutable Wire protobuf message reporting a pairing outcome: a required result state under tag 1
 * and a required phone name string under tag 2. Messages come either from the Builder, whose
 * build() rejects a missing field, or from the nested adapter, which reads tags into a Builder and
 * finishes with the same build(). Encoding writes tag 1, then tag 2, then any preserved unknown
 * bytes. CREATOR lets Android parcel the message through that same ADAPTER.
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

import okio.ByteString;

public final class RequestPairingFinish extends AndroidMessage<RequestPairingFinish, RequestPairingFinish.Builder> {
    public static final ProtoAdapter<RequestPairingFinish> ADAPTER = new ProtoAdapter_RequestPairingFinish();
    public static final Parcelable.Creator<RequestPairingFinish> CREATOR = AndroidMessage.newCreator(ADAPTER);
    private static final long serialVersionUID = 0L;
    public static final EnumPairingFinishState DEFAULT_RESULT = EnumPairingFinishState.SUCCESS;
    public static final String DEFAULT_PHONENAME = "";

    /**
     * Required field. A decoded number with no EnumPairingFinishState constant leaves this unset,
     * so decoding then fails in build().
     */
    @WireField(
            tag = 1,
            adapter = "com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.EnumPairingFinishState#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final EnumPairingFinishState result;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String phoneName;

    public RequestPairingFinish(EnumPairingFinishState result, String phoneName) {
        this(result, phoneName, ByteString.EMPTY);
    }

    /**
     * unknownFields holds the bytes of tags this class does not recognize, so encode can write
     * them back unchanged.
     */
    public RequestPairingFinish(EnumPairingFinishState result, String phoneName, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.result = result;
        this.phoneName = phoneName;
    }

    @Override
    public Builder newBuilder() {
        // Copies both fields and the unknown fields, so build() on an unchanged builder gives a
        // message equal to this one.
        Builder builder = new Builder();
        builder.result = result;
        builder.phoneName = phoneName;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RequestPairingFinish)) {
            return false;
        }
        RequestPairingFinish o = (RequestPairingFinish) other;
        // Unknown fields count toward equality, so the same result and phoneName with different
        // extra tags are unequal. Builder.build rejects nulls, which lets the fields be
        // dereferenced without checks.
        return unknownFields().equals(o.unknownFields())
                && result.equals(o.result)
                && phoneName.equals(o.phoneName);
    }

    @Override
    public int hashCode() {
        // hashCode is an inherited cache where 0 means not yet computed; a hash that works out to
        // exactly 0 is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + this.result.hashCode();
            result = result * 37 + phoneName.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", result=").append(result);
        builder.append(", phoneName=").append(phoneName);
        // Every append starts with ", ", and replacing the first two characters turns that into
        // the prefix, giving for example RequestPairingFinish{result=SUCCESS, phoneName=abc}.
        return builder.replace(0, 2, "RequestPairingFinish{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<RequestPairingFinish, Builder> {
        public EnumPairingFinishState result;

        public String phoneName;

        public Builder() {
        }

        public Builder result(EnumPairingFinishState result) {
            this.result = result;
            return this;
        }

        public Builder phoneName(String phoneName) {
            this.phoneName = phoneName;
            return this;
        }

        @Override
        public RequestPairingFinish build() {
            // Both fields are required; the thrown exception names each field that is still null.
            if (result == null
                    || phoneName == null) {
                throw Internal.missingRequiredFields(result, "result",
                        phoneName, "phoneName");
            }
            return new RequestPairingFinish(result, phoneName, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_RequestPairingFinish extends ProtoAdapter<RequestPairingFinish> {
        ProtoAdapter_RequestPairingFinish() {
            super(FieldEncoding.LENGTH_DELIMITED, RequestPairingFinish.class);
        }

        @Override
        public int encodedSize(RequestPairingFinish value) {
            // Must stay in step with encode. With result SUCCESS (0), tag 1 costs 2 bytes: one for
            // the key and one for the varint value.
            return EnumPairingFinishState.ADAPTER.encodedSizeWithTag(1, value.result)
                    + ProtoAdapter.STRING.encodedSizeWithTag(2, value.phoneName)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer,
                           RequestPairingFinish value) throws IOException {
            EnumPairingFinishState.ADAPTER.encodeWithTag(writer, 1, value.result);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.phoneName);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RequestPairingFinish decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag() returns -1 at the end of this message's bytes. Tags may arrive in any
            // order, and a repeated tag overwrites the earlier value.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        try {
                            builder.result(EnumPairingFinishState.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // The unrecognized enum number is stored as a varint unknown field so
                            // it survives re-encoding, but result stays unset.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 2:
                        builder.phoneName(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // Tags other than 1 and 2 are read raw by their wire encoding and kept as
                        // unknown fields.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public RequestPairingFinish redact(RequestPairingFinish value) {
            // No field is marked redacted, so redaction only drops the unknown fields.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
