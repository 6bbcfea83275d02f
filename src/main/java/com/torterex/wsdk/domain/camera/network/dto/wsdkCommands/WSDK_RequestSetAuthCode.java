/*
 * Holds one required string, auth_code, as an immutable protobuf message and moves it between
 * objects, bytes and Android parcels through the nested Wire adapter. Whether a message is filled
 * by hand or by decode(), it is made by Builder.build(), which throws if auth_code was never set.
 * Any tag other than 1 is kept as an unknown field and written back after auth_code by encode(),
 * so a decode-then-encode round trip keeps those bytes.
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

public final class WSDK_RequestSetAuthCode extends AndroidMessage<WSDK_RequestSetAuthCode, WSDK_RequestSetAuthCode.Builder> {
    /**
     * One shared codec: the constructors hand it to the superclass, and CREATOR, encoding and
     * decoding all go through it.
     */
    public static final ProtoAdapter<WSDK_RequestSetAuthCode> ADAPTER = new ProtoAdapter_WSDK_RequestSetAuthCode();

    public static final Parcelable.Creator<WSDK_RequestSetAuthCode> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * Schema default for the field; build() does not fall back to it, so a value must still be
     * set.
     */
    public static final String DEFAULT_AUTH_CODE = "";

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String auth_code;

    public WSDK_RequestSetAuthCode(String auth_code) {
        this(auth_code, ByteString.EMPTY);
    }

    /**
     * unknownFields holds the raw bytes of tags this class does not model; they count toward
     * equality, hashing and encoding.
     */
    public WSDK_RequestSetAuthCode(String auth_code, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.auth_code = auth_code;
    }

    /**
     * Copies both the field and the unknown fields, so a caller can change one value and rebuild
     * without losing the rest.
     */
    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.auth_code = auth_code;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof WSDK_RequestSetAuthCode)) return false;
        WSDK_RequestSetAuthCode o = (WSDK_RequestSetAuthCode) other;
        return unknownFields().equals(o.unknownFields())
                && auth_code.equals(o.auth_code);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means not computed yet; a
        // hash that really comes out 0 is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + auth_code.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The leading ", " is overwritten below by the class name: auth_code "abc" gives
        // WSDK_RequestSetAuthCode{auth_code=abc}.
        builder.append(", auth_code=").append(auth_code);
        return builder.replace(0, 2, "WSDK_RequestSetAuthCode{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<WSDK_RequestSetAuthCode, Builder> {
        public String auth_code;

        public Builder() {
        }

        public Builder auth_code(String auth_code) {
            this.auth_code = auth_code;
            return this;
        }

        @Override
        public WSDK_RequestSetAuthCode build() {
            // Both an empty builder and a decoded message that had no tag 1 fail here, with an
            // exception that names auth_code.
            if (auth_code == null) {
                throw Internal.missingRequiredFields(auth_code, "auth_code");
            }
            return new WSDK_RequestSetAuthCode(auth_code, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_WSDK_RequestSetAuthCode extends ProtoAdapter<WSDK_RequestSetAuthCode> {
        ProtoAdapter_WSDK_RequestSetAuthCode() {
            // LENGTH_DELIMITED is how this message is framed when it is nested inside another
            // message.
            super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestSetAuthCode.class);
        }

        @Override
        public int encodedSize(WSDK_RequestSetAuthCode value) {
            // For auth_code "abc", one key byte for tag 1, one length byte and three data bytes
            // give 5, plus the raw length of the unknown fields.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.auth_code)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, WSDK_RequestSetAuthCode value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.auth_code);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public WSDK_RequestSetAuthCode decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag() returns -1 at the end of this message; a repeated tag 1 overwrites the
            // earlier value, so the last one wins.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.auth_code(ProtoAdapter.STRING.decode(reader));
                        break;
                    default: {
                        // Other tags are read with the raw adapter for their wire type and kept,
                        // so encode() can write them back unchanged.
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
        public WSDK_RequestSetAuthCode redact(WSDK_RequestSetAuthCode value) {
            // Returns a copy with auth_code unchanged and all unknown fields removed.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
