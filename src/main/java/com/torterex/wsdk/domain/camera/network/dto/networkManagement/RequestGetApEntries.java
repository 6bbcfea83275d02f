/*
 * Carries a request for a page of access point records from an existing scan. It is an immutable
 * protobuf message with three required int32 values: where to start, how many records at most, and
 * which scan. Callers fill a Builder, whose build() refuses any missing value. ADAPTER writes the
 * message as tags 1 to 3 followed by any unknown fields, and reads it back through a fresh
 * Builder. CREATOR moves it across Android parcels through that same ADAPTER, and equals and
 * hashCode take unknown fields into account.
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

public final class RequestGetApEntries extends AndroidMessage<RequestGetApEntries, RequestGetApEntries.Builder> {
    /**
     * Declared before CREATOR because static fields initialize in order, and CREATOR is built from
     * this adapter.
     */
    public static final ProtoAdapter<RequestGetApEntries> ADAPTER = new ProtoAdapter_RequestGetApEntries();

    public static final Parcelable.Creator<RequestGetApEntries> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * build() does not fall back to these defaults, so an unset field still fails rather than
     * becoming 0.
     */
    public static final Integer DEFAULT_START_INDEX = 0;

    public static final Integer DEFAULT_MAX_ENTRIES = 0;

    public static final Integer DEFAULT_SCAN_ID = 0;

    /**
     * Index of ap record to start retrieval processing at
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer start_index;

    /**
     * Max number of records to return in the response
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer max_entries;

    /**
     * A unique identifier of an existing scan.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer scan_id;

    public RequestGetApEntries(Integer start_index, Integer max_entries, Integer scan_id) {
        // Messages made here carry no unknown fields; only the decoder supplies them.
        this(start_index, max_entries, scan_id, ByteString.EMPTY);
    }

    public RequestGetApEntries(Integer start_index, Integer max_entries, Integer scan_id, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.start_index = start_index;
        this.max_entries = max_entries;
        this.scan_id = scan_id;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.start_index = start_index;
        builder.max_entries = max_entries;
        builder.scan_id = scan_id;
        // Copying the unknown fields as well means that building an untouched copy gives a message
        // equal to this one.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RequestGetApEntries)) return false;
        RequestGetApEntries o = (RequestGetApEntries) other;
        // Fields are dereferenced without null checks, which relies on build() having rejected
        // nulls.
        return unknownFields().equals(o.unknownFields())
                && start_index.equals(o.start_index)
                && max_entries.equals(o.max_entries)
                && scan_id.equals(o.scan_id);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, with 0 meaning not yet computed, so a
        // message whose hash really is 0 is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + start_index.hashCode();
            result = result * 37 + max_entries.hashCode();
            result = result * 37 + scan_id.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", start_index=").append(start_index);
        builder.append(", max_entries=").append(max_entries);
        builder.append(", scan_id=").append(scan_id);
        // Every field is appended with a leading comma and space, and the first two characters are
        // then replaced by the class prefix. For example, 0, 10, 5 gives
        // RequestGetApEntries{start_index=0, max_entries=10, scan_id=5}.
        return builder.replace(0, 2, "RequestGetApEntries{").append('}').toString();
    }

    private static final class ProtoAdapter_RequestGetApEntries extends ProtoAdapter<RequestGetApEntries> {
        ProtoAdapter_RequestGetApEntries() {
            super(FieldEncoding.LENGTH_DELIMITED, RequestGetApEntries.class);
        }

        @Override
        public int encodedSize(RequestGetApEntries value) {
            // Must agree byte for byte with encode. Each small non-negative value costs one tag
            // byte plus one varint byte, so 0, 10, 5 totals 6 bytes, while a negative int32 takes
            // ten value bytes.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, value.start_index)
                    + ProtoAdapter.INT32.encodedSizeWithTag(2, value.max_entries)
                    + ProtoAdapter.INT32.encodedSizeWithTag(3, value.scan_id)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RequestGetApEntries value) throws IOException {
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.start_index);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.max_entries);
            ProtoAdapter.INT32.encodeWithTag(writer, 3, value.scan_id);
            // Unknown fields go out unchanged after the known ones, so a decode followed by a
            // re-encode keeps data this class does not model.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RequestGetApEntries decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag yields -1 once the message's bytes are used up. A tag seen twice leaves the
            // later value, since the setter overwrites.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.start_index(ProtoAdapter.INT32.decode(reader)); break;
                    case 2: builder.max_entries(ProtoAdapter.INT32.decode(reader)); break;
                    case 3: builder.scan_id(ProtoAdapter.INT32.decode(reader)); break;
                    default: {
                        // Unrecognized tags are read by their wire encoding and stored so they are
                        // not lost.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Input lacking any of tags 1 to 3 makes build() throw, so decoding fails instead of
            // producing a partial message.
            return builder.build();
        }

        @Override
        public RequestGetApEntries redact(RequestGetApEntries value) {
            Builder builder = value.newBuilder();
            // Only unknown fields are removed; none of the three values is marked redacted, so
            // they survive.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<RequestGetApEntries, Builder> {
        public Integer start_index;

        public Integer max_entries;

        public Integer scan_id;

        /**
         * Index of ap record to start retrieval processing at
         */
        public Builder start_index(Integer start_index) {
            this.start_index = start_index;
            return this;
        }

        /**
         * Max number of records to return in the response
         */
        public Builder max_entries(Integer max_entries) {
            this.max_entries = max_entries;
            return this;
        }

        /**
         * A unique identifier of an existing scan.
         */
        public Builder scan_id(Integer scan_id) {
            this.scan_id = scan_id;
            return this;
        }

        @Override
        public RequestGetApEntries build() {
            if (start_index == null
                    || max_entries == null
                    || scan_id == null) {
                // The exception names whichever of the three values are null.
                throw Internal.missingRequiredFields(start_index, "start_index",
                        max_entries, "max_entries",
                        scan_id, "scan_id");
            }
            return new RequestGetApEntries(start_index, max_entries, scan_id, super.buildUnknownFields());
        }
    }
}
