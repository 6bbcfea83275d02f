/*
 * Carries an ownership request naming four required values: the owner type, whether the soft
 * access point should be on, its timeout in seconds and the owner's application name. Values go
 * into a Builder, and build() throws if any of them is null. ADAPTER writes them as tags 1 to 4
 * with enum, bool, int32 and string encodings, then appends unknown fields. Decoding runs through
 * a fresh Builder and keeps unrecognized tags and unmatched owner-type numbers as unknown fields.
 * CREATOR parcels the message through ADAPTER.
 */
package com.torterex.wsdk.domain.camera.network.dto.networkManagement;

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

public final class RequestTakeOwnership extends AndroidMessage<RequestTakeOwnership, RequestTakeOwnership.Builder> {
    /**
     * Initialized before CREATOR, which is built from it in the next static initializer.
     */
    public static final ProtoAdapter<RequestTakeOwnership> ADAPTER = new ProtoAdapter_RequestTakeOwnership();

    public static final Parcelable.Creator<RequestTakeOwnership> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * These defaults are not used by build(), so every field must be set explicitly.
     */
    public static final EnumNetworkOwner DEFAULT_OWNER_TYPE = EnumNetworkOwner.OWNER_NONE;

    public static final Boolean DEFAULT_AP_ENABLE_STATE = false;

    public static final Integer DEFAULT_AP_TIMEOUT_SECONDS = 0;

    public static final String DEFAULT_OWNER_NAME = "";

    /**
     * The owner type.
     */
    @WireField(
            tag = 1,
            adapter = "com.torterex.wsdk.domain.camera.network.dto.networkManagement.EnumNetworkOwner#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final EnumNetworkOwner owner_type;

    /**
     * Softap wifi enable/disable control.
     *
     * value = true:  Enable Softap
     * value = false: Disable Softap
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            label = WireField.Label.REQUIRED
    )
    public final Boolean ap_enable_state;

    /**
     * Softap timeout.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer ap_timeout_seconds;

    /**
     * Application name of the owner.
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String owner_name;

    public RequestTakeOwnership(EnumNetworkOwner owner_type, Boolean ap_enable_state,
            Integer ap_timeout_seconds, String owner_name) {
        // Messages created here start with no unknown fields.
        this(owner_type, ap_enable_state, ap_timeout_seconds, owner_name, ByteString.EMPTY);
    }

    public RequestTakeOwnership(EnumNetworkOwner owner_type, Boolean ap_enable_state,
            Integer ap_timeout_seconds, String owner_name, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.owner_type = owner_type;
        this.ap_enable_state = ap_enable_state;
        this.ap_timeout_seconds = ap_timeout_seconds;
        this.owner_name = owner_name;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.owner_type = owner_type;
        builder.ap_enable_state = ap_enable_state;
        builder.ap_timeout_seconds = ap_timeout_seconds;
        builder.owner_name = owner_name;
        // Unknown fields, including any unmatched owner-type numbers, travel with the builder, so
        // an untouched rebuild equals this message.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RequestTakeOwnership)) return false;
        RequestTakeOwnership o = (RequestTakeOwnership) other;
        // All four fields are dereferenced directly, relying on build() to have rejected nulls.
        return unknownFields().equals(o.unknownFields())
                && owner_type.equals(o.owner_type)
                && ap_enable_state.equals(o.ap_enable_state)
                && ap_timeout_seconds.equals(o.ap_timeout_seconds)
                && owner_name.equals(o.owner_name);
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field, where 0 means not yet computed;
        // each field folds in by multiplying the running value by 37.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + owner_type.hashCode();
            result = result * 37 + ap_enable_state.hashCode();
            result = result * 37 + ap_timeout_seconds.hashCode();
            result = result * 37 + owner_name.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", owner_type=").append(owner_type);
        builder.append(", ap_enable_state=").append(ap_enable_state);
        builder.append(", ap_timeout_seconds=").append(ap_timeout_seconds);
        builder.append(", owner_name=").append(owner_name);
        // The first field's leading comma and space are replaced by the class prefix, for example
        // RequestTakeOwnership{owner_type=..., ap_enable_state=true, ap_timeout_seconds=60,
        // owner_name=app}.
        return builder.replace(0, 2, "RequestTakeOwnership{").append('}').toString();
    }

    private static final class ProtoAdapter_RequestTakeOwnership extends ProtoAdapter<RequestTakeOwnership> {
        ProtoAdapter_RequestTakeOwnership() {
            super(FieldEncoding.LENGTH_DELIMITED, RequestTakeOwnership.class);
        }

        @Override
        public int encodedSize(RequestTakeOwnership value) {
            // Must agree with encode. For ap_enable_state true, timeout 60 and owner name abc, the
            // bool takes 2 bytes, the int32 2 bytes and the string 5 bytes (tag, length 3, three
            // characters), plus the enum's tag and varint and any unknown fields.
            return EnumNetworkOwner.ADAPTER.encodedSizeWithTag(1, value.owner_type)
                    + ProtoAdapter.BOOL.encodedSizeWithTag(2, value.ap_enable_state)
                    + ProtoAdapter.INT32.encodedSizeWithTag(3, value.ap_timeout_seconds)
                    + ProtoAdapter.STRING.encodedSizeWithTag(4, value.owner_name)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RequestTakeOwnership value) throws IOException {
            EnumNetworkOwner.ADAPTER.encodeWithTag(writer, 1, value.owner_type);
            ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.ap_enable_state);
            ProtoAdapter.INT32.encodeWithTag(writer, 3, value.ap_timeout_seconds);
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.owner_name);
            // Unknown fields are appended last and unchanged, so data this class does not model
            // survives a round trip.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RequestTakeOwnership decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token from beginMessage must be handed back to endMessage to close this
            // message's bytes.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: {
                        try {
                            // An owner-type number with no matching EnumNetworkOwner constant
                            // raises EnumConstantNotFoundException instead of returning.
                            builder.owner_type(EnumNetworkOwner.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // The raw number is kept as a varint unknown field under tag 1, but
                            // owner_type stays null, so build() below throws unless an earlier tag
                            // 1 set it. For example, an unmatched number 99 is stored and the
                            // decode still fails.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 2: builder.ap_enable_state(ProtoAdapter.BOOL.decode(reader)); break;
                    case 3: builder.ap_timeout_seconds(ProtoAdapter.INT32.decode(reader)); break;
                    // Repeated tags overwrite, so the last occurrence of each field is the one
                    // kept.
                    case 4: builder.owner_name(ProtoAdapter.STRING.decode(reader)); break;
                    default: {
                        // Tags other than 1 to 4 are read according to their wire encoding and
                        // stored for re-encoding.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Throws if any of the four fields was absent or carried only an unmatched owner-type
            // number.
            return builder.build();
        }

        @Override
        public RequestTakeOwnership redact(RequestTakeOwnership value) {
            Builder builder = value.newBuilder();
            // No field is marked redacted, so redaction only discards unknown fields, including
            // any kept owner-type numbers.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<RequestTakeOwnership, Builder> {
        public EnumNetworkOwner owner_type;

        public Boolean ap_enable_state;

        public Integer ap_timeout_seconds;

        public String owner_name;

        /**
         * The owner type.
         */
        public Builder owner_type(EnumNetworkOwner owner_type) {
            this.owner_type = owner_type;
            return this;
        }

        /**
         * Softap wifi enable/disable control.
         *
         * value = true:  Enable Softap
         * value = false: Disable Softap
         */
        public Builder ap_enable_state(Boolean ap_enable_state) {
            this.ap_enable_state = ap_enable_state;
            return this;
        }

        /**
         * Softap timeout.
         */
        public Builder ap_timeout_seconds(Integer ap_timeout_seconds) {
            this.ap_timeout_seconds = ap_timeout_seconds;
            return this;
        }

        /**
         * Application name of the owner.
         */
        public Builder owner_name(String owner_name) {
            this.owner_name = owner_name;
            return this;
        }

        @Override
        public RequestTakeOwnership build() {
            if (owner_type == null
                    || ap_enable_state == null
                    || ap_timeout_seconds == null
                    || owner_name == null) {
                // The exception lists whichever of the four fields are null.
                throw Internal.missingRequiredFields(owner_type, "owner_type",
                        ap_enable_state, "ap_enable_state",
                        ap_timeout_seconds, "ap_timeout_seconds",
                        owner_name, "owner_name");
            }
            return new RequestTakeOwnership(owner_type, ap_enable_state, ap_timeout_seconds, owner_name, super.buildUnknownFields());
        }
    }
}
