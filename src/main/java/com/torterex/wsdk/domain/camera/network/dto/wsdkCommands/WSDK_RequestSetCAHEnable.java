/*
 * Wraps one required boolean, cah_enable, in an immutable protobuf message that the nested Wire
 * adapter encodes, decodes and redacts, and that CREATOR carries through Android parcels. decode()
 * fills a Builder tag by tag and then calls build(), which throws if tag 1 never arrived; messages
 * built by hand pass the same check. Tags other than 1 are kept as unknown fields and appended
 * after cah_enable by encode(), so a message passed through unchanged keeps those bytes.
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

public final class WSDK_RequestSetCAHEnable extends AndroidMessage<WSDK_RequestSetCAHEnable, WSDK_RequestSetCAHEnable.Builder> {
    /**
     * The constructors give this adapter to the superclass, and CREATOR uses it to write a message
     * into a Parcel and read it back.
     */
    public static final ProtoAdapter<WSDK_RequestSetCAHEnable> ADAPTER = new ProtoAdapter_WSDK_RequestSetCAHEnable();

    public static final Parcelable.Creator<WSDK_RequestSetCAHEnable> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * Schema default; build() does not substitute it, so a decoded message still needs tag 1 even
     * when the value would be false.
     */
    public static final Boolean DEFAULT_CAH_ENABLE = false;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            label = WireField.Label.REQUIRED
    )
    public final Boolean cah_enable;

    public WSDK_RequestSetCAHEnable(Boolean cah_enable) {
        this(cah_enable, ByteString.EMPTY);
    }

    /**
     * Unknown-field bytes passed here are written back verbatim by encode() and take part in
     * equals() and hashCode().
     */
    public WSDK_RequestSetCAHEnable(Boolean cah_enable, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.cah_enable = cah_enable;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        // Copying the unknown fields into the builder keeps them through a modify-and-rebuild
        // cycle.
        builder.cah_enable = cah_enable;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof WSDK_RequestSetCAHEnable)) return false;
        WSDK_RequestSetCAHEnable o = (WSDK_RequestSetCAHEnable) other;
        // The Boolean is compared by value, so two separately built messages holding true with no
        // unknown fields are equal.
        return unknownFields().equals(o.unknownFields())
                && cah_enable.equals(o.cah_enable);
    }

    @Override
    public int hashCode() {
        // A result of 0 in the inherited cache field means not yet computed, so the hash is worked
        // out once and reused after that.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Boolean.hashCode() gives 1231 for true and 1237 for false, so with equal unknown
            // fields a true message and a false one hash 6 apart.
            result = result * 37 + cah_enable.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The ", " prefix is replaced below by the class name, so false prints as
        // WSDK_RequestSetCAHEnable{cah_enable=false}.
        builder.append(", cah_enable=").append(cah_enable);
        return builder.replace(0, 2, "WSDK_RequestSetCAHEnable{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<WSDK_RequestSetCAHEnable, Builder> {
        public Boolean cah_enable;

        public Builder() {
        }

        public Builder cah_enable(Boolean cah_enable) {
            this.cah_enable = cah_enable;
            return this;
        }

        @Override
        public WSDK_RequestSetCAHEnable build() {
            // This is the only null check: an unset builder, or a decode that saw no tag 1, throws
            // here with the field name.
            if (cah_enable == null) {
                throw Internal.missingRequiredFields(cah_enable, "cah_enable");
            }
            return new WSDK_RequestSetCAHEnable(cah_enable, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_WSDK_RequestSetCAHEnable extends ProtoAdapter<WSDK_RequestSetCAHEnable> {
        ProtoAdapter_WSDK_RequestSetCAHEnable() {
            // The message is framed as length-delimited when it appears inside another message.
            super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestSetCAHEnable.class);
        }

        @Override
        public int encodedSize(WSDK_RequestSetCAHEnable value) {
            // One key byte for tag 1 and one value byte make 2 for either true or false, so an
            // instance with no unknown fields encodes to 2 bytes.
            return ProtoAdapter.BOOL.encodedSizeWithTag(1, value.cah_enable)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, WSDK_RequestSetCAHEnable value) throws IOException {
            ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.cah_enable);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public WSDK_RequestSetCAHEnable decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // The loop ends when nextTag() returns -1; if tag 1 appears more than once, the setter
            // keeps only the last value.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.cah_enable(ProtoAdapter.BOOL.decode(reader));
                        break;
                    default: {
                        // Unrecognised tags are read with the raw adapter for their wire type and
                        // stored, to be re-emitted by encode().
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
        public WSDK_RequestSetCAHEnable redact(WSDK_RequestSetCAHEnable value) {
            // Returns a copy with the same cah_enable and no unknown fields.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
