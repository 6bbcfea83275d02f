/*
 * Carries a request to give up a previously held ownership, identified by a single required int32
 * handle, as an immutable protobuf message. A Builder collects the handle, and build() throws when
 * it is absent. ADAPTER writes the handle as tag 1 plus any unknown fields and decodes through a
 * new Builder, so decoding input without tag 1 fails. CREATOR parcels the message on Android by
 * way of ADAPTER.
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

public final class RequestRelinquishOwnership extends AndroidMessage<RequestRelinquishOwnership, RequestRelinquishOwnership.Builder> {
    /**
     * Must stay above CREATOR, which reads this field during static initialization.
     */
    public static final ProtoAdapter<RequestRelinquishOwnership> ADAPTER = new ProtoAdapter_RequestRelinquishOwnership();

    public static final Parcelable.Creator<RequestRelinquishOwnership> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * build() does not apply this default, so a missing handle still raises an exception.
     */
    public static final Integer DEFAULT_OWNERSHIP_HANDLE = 0;

    /**
     * Handle of the ownership to relinquish
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer ownership_handle;

    public RequestRelinquishOwnership(Integer ownership_handle) {
        this(ownership_handle, ByteString.EMPTY);
    }

    public RequestRelinquishOwnership(Integer ownership_handle, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.ownership_handle = ownership_handle;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.ownership_handle = ownership_handle;
        // Unknown fields are carried into the builder, so rebuilding without changes yields an
        // equal message.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RequestRelinquishOwnership)) return false;
        RequestRelinquishOwnership o = (RequestRelinquishOwnership) other;
        // The handles on both sides are assumed non-null, which build() guarantees.
        return unknownFields().equals(o.unknownFields())
                && ownership_handle.equals(o.ownership_handle);
    }

    @Override
    public int hashCode() {
        // Cached in the inherited hashCode field; a zero result counts as not cached and is
        // recomputed each time.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + ownership_handle.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", ownership_handle=").append(ownership_handle);
        // Swaps the leading comma and space for the class prefix, so handle 7 prints as
        // RequestRelinquishOwnership{ownership_handle=7}.
        return builder.replace(0, 2, "RequestRelinquishOwnership{").append('}').toString();
    }

    private static final class ProtoAdapter_RequestRelinquishOwnership extends ProtoAdapter<RequestRelinquishOwnership> {
        ProtoAdapter_RequestRelinquishOwnership() {
            super(FieldEncoding.LENGTH_DELIMITED, RequestRelinquishOwnership.class);
        }

        @Override
        public int encodedSize(RequestRelinquishOwnership value) {
            // Matches encode: handle 7 costs one tag byte and one varint byte, so 2 bytes plus
            // unknown fields, while a negative handle needs ten value bytes.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, value.ownership_handle)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RequestRelinquishOwnership value) throws IOException {
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.ownership_handle);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RequestRelinquishOwnership decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    // If tag 1 appears more than once, the last value wins.
                    case 1: builder.ownership_handle(ProtoAdapter.INT32.decode(reader)); break;
                    default: {
                        // Other tags are kept as unknown fields under their own wire encoding, so
                        // re-encoding preserves them.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Throws when the input carried no tag 1.
            return builder.build();
        }

        @Override
        public RequestRelinquishOwnership redact(RequestRelinquishOwnership value) {
            Builder builder = value.newBuilder();
            // The handle is not marked redacted, so only unknown fields are dropped.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<RequestRelinquishOwnership, Builder> {
        public Integer ownership_handle;

        /**
         * Handle of the ownership to relinquish
         */
        public Builder ownership_handle(Integer ownership_handle) {
            this.ownership_handle = ownership_handle;
            return this;
        }

        @Override
        public RequestRelinquishOwnership build() {
            if (ownership_handle == null) {
                // Builds an exception that names the missing handle.
                throw Internal.missingRequiredFields(ownership_handle, "ownership_handle");
            }
            return new RequestRelinquishOwnership(ownership_handle, super.buildUnknownFields());
        }
    }
}
