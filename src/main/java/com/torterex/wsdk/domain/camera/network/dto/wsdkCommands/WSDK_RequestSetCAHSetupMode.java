/*
 * Represents a protobuf message with no declared fields, so an instance carries only the
 * unknown-field bytes it was built or decoded with. The nested adapter treats every tag it reads
 * as unknown and writes those bytes back verbatim, so encodedSize() is just their length and an
 * empty instance encodes to zero bytes. build() has no field to check, and equality and hashing
 * look only at the unknown fields.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import android.os.Parcelable;

import com.squareup.wire.AndroidMessage;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class WSDK_RequestSetCAHSetupMode extends AndroidMessage<WSDK_RequestSetCAHSetupMode, WSDK_RequestSetCAHSetupMode.Builder> {
    /**
     * Shared codec used by the constructors, CREATOR and all encoding and decoding of this type.
     */
    public static final ProtoAdapter<WSDK_RequestSetCAHSetupMode> ADAPTER = new ProtoAdapter_WSDK_RequestSetCAHSetupMode();

    public static final Parcelable.Creator<WSDK_RequestSetCAHSetupMode> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * The no-argument form gives an instance with no content, which encodes to zero bytes.
     */
    public WSDK_RequestSetCAHSetupMode() {
        this(ByteString.EMPTY);
    }

    public WSDK_RequestSetCAHSetupMode(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        // Equality rests only on the unknown bytes, so any two empty instances are equal, and an
        // instance is equal to itself because its bytes match.
        return other instanceof WSDK_RequestSetCAHSetupMode
            && unknownFields().equals(((WSDK_RequestSetCAHSetupMode) other).unknownFields());
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited field, where 0 means not computed; for an empty
        // instance it is just the hash of the empty byte string.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The builder is empty, so replace() clamps end index 2 to length 0 and only inserts the
        // name, giving WSDK_RequestSetCAHSetupMode{}.
        return builder.replace(0, 2, "WSDK_RequestSetCAHSetupMode{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<WSDK_RequestSetCAHSetupMode, Builder> {
        public Builder() {
        }

        @Override
        public WSDK_RequestSetCAHSetupMode build() {
            // With no declared fields there is no required check, so build() only attaches the
            // gathered unknown fields.
            return new WSDK_RequestSetCAHSetupMode(super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_WSDK_RequestSetCAHSetupMode extends ProtoAdapter<WSDK_RequestSetCAHSetupMode> {
        ProtoAdapter_WSDK_RequestSetCAHSetupMode() {
            super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestSetCAHSetupMode.class);
        }

        @Override
        public int encodedSize(WSDK_RequestSetCAHSetupMode value) {
            // The size is just the length of the unknown-field bytes, 0 for an empty instance.
            return value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, WSDK_RequestSetCAHSetupMode value) throws IOException {
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public WSDK_RequestSetCAHSetupMode decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // With no known tags, each field read is stored as unknown under its tag and wire type
            // until nextTag() returns -1.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                builder.addUnknownField(tag, fieldEncoding, value);
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public WSDK_RequestSetCAHSetupMode redact(WSDK_RequestSetCAHSetupMode value) {
            // Clearing the unknown fields leaves an empty instance, the same as the no-argument
            // constructor.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
