/*
 * Holds one message of ten required fields (an int32 under tag 1 and nine strings under tags 2 to
 * 10) and converts it to and from protobuf bytes through the Wire library. Values are collected in
 * the mutable Builder, checked for nulls by build() and then frozen into an immutable Info along
 * with any bytes for unrecognized tags. ProtoAdapter_Info writes the fields in tag order followed
 * by those unknown bytes, and reads them back by tag into a fresh Builder before calling build().
 * newBuilder() copies an instance back into a Builder, which redact() relies on, and CREATOR
 * passes Info as an Android Parcelable by way of ADAPTER.
 */
package com.torterex.wsdk.domain.camera.network.dto.settings;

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

public final class Info extends AndroidMessage<Info, Info.Builder> {
    /**
     * Must stay declared before CREATOR, because static fields initialize in source order and
     * CREATOR captures ADAPTER when it is created.
     */
    public static final ProtoAdapter<Info> ADAPTER = new ProtoAdapter_Info();

    public static final Parcelable.Creator<Info> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * These defaults for the ten fields are not applied by build() or decode(), so a missing field
     * still fails rather than falling back to these values.
     */
    public static final Integer DEFAULT_MODEL_NUMBER = 0;

    public static final String DEFAULT_MODEL_NAME = "";

    public static final String DEFAULT_FIRMWARE_VERSION = "";

    public static final String DEFAULT_SERIAL_NUMBER = "";

    public static final String DEFAULT_BOARD_TYPE = "";

    public static final String DEFAULT_AP_MAC = "";

    public static final String DEFAULT_AP_SSID = "";

    public static final String DEFAULT_AP_HAS_DEFAULT_CREDENTIALS = "";

    public static final String DEFAULT_GIT_SHA1 = "";

    public static final String DEFAULT_CAPABILITIES = "";

    /**
     * Every field is marked REQUIRED, but the constructors accept null; only Builder.build()
     * rejects a missing value.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer model_number;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String model_name;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String firmware_version;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String serial_number;

    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String board_type;

    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String ap_mac;

    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String ap_ssid;

    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String ap_has_default_credentials;

    @WireField(
            tag = 9,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String git_sha1;

    @WireField(
            tag = 10,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String capabilities;

    /**
     * Delegates with ByteString.EMPTY, so an instance built this way carries no unknown fields and
     * re-encodes to exactly its ten known fields.
     */
    public Info(Integer model_number, String model_name, String firmware_version,
            String serial_number, String board_type, String ap_mac, String ap_ssid,
            String ap_has_default_credentials, String git_sha1, String capabilities) {
        this(model_number, model_name, firmware_version, serial_number, board_type, ap_mac,
                ap_ssid, ap_has_default_credentials, git_sha1, capabilities, ByteString.EMPTY);
    }

    /**
     * Callers must pass non-null values for all ten fields, since equals, hashCode and the adapter
     * dereference each one without a null check.
     */
    public Info(Integer model_number, String model_name, String firmware_version,
            String serial_number, String board_type, String ap_mac, String ap_ssid,
            String ap_has_default_credentials, String git_sha1, String capabilities,
            ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.model_number = model_number;
        this.model_name = model_name;
        this.firmware_version = firmware_version;
        this.serial_number = serial_number;
        this.board_type = board_type;
        this.ap_mac = ap_mac;
        this.ap_ssid = ap_ssid;
        this.ap_has_default_credentials = ap_has_default_credentials;
        this.git_sha1 = git_sha1;
        this.capabilities = capabilities;
    }

    /**
     * Copies every field and the unknown bytes, so calling build() straight away yields an
     * instance equal to this one.
     */
    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.model_number = model_number;
        builder.model_name = model_name;
        builder.firmware_version = firmware_version;
        builder.serial_number = serial_number;
        builder.board_type = board_type;
        builder.ap_mac = ap_mac;
        builder.ap_ssid = ap_ssid;
        builder.ap_has_default_credentials = ap_has_default_credentials;
        builder.git_sha1 = git_sha1;
        builder.capabilities = capabilities;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Unknown fields are part of equality, so two messages whose ten known fields match but whose
     * unrecognized tags were preserved differently are not equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Info)) return false;
        Info o = (Info) other;
        return unknownFields().equals(o.unknownFields())
                && model_number.equals(o.model_number)
                && model_name.equals(o.model_name)
                && firmware_version.equals(o.firmware_version)
                && serial_number.equals(o.serial_number)
                && board_type.equals(o.board_type)
                && ap_mac.equals(o.ap_mac)
                && ap_ssid.equals(o.ap_ssid)
                && ap_has_default_credentials.equals(o.ap_has_default_credentials)
                && git_sha1.equals(o.git_sha1)
                && capabilities.equals(o.capabilities);
    }

    /**
     * The result is cached in the hashCode field inherited from the message base class, and 0
     * means "not yet computed". A hash that really comes out as 0 is therefore recomputed on each
     * call. Each step multiplies by 37 and adds the next field's hash; with an unknown-field hash
     * u and model_number 5, the first two steps give u*37+5, since Integer.hashCode returns the
     * value itself.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + model_number.hashCode();
            result = result * 37 + model_name.hashCode();
            result = result * 37 + firmware_version.hashCode();
            result = result * 37 + serial_number.hashCode();
            result = result * 37 + board_type.hashCode();
            result = result * 37 + ap_mac.hashCode();
            result = result * 37 + ap_ssid.hashCode();
            result = result * 37 + ap_has_default_credentials.hashCode();
            result = result * 37 + git_sha1.hashCode();
            result = result * 37 + capabilities.hashCode();
            hashCode = result;
        }
        return result;
    }

    /**
     * Each entry starts with ", ", and the final replace swaps the leading ", " for "Info{",
     * giving output such as "Info{model_number=5, model_name=...}". Every field is printed,
     * including serial_number and ap_mac.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", model_number=").append(model_number);
        builder.append(", model_name=").append(model_name);
        builder.append(", firmware_version=").append(firmware_version);
        builder.append(", serial_number=").append(serial_number);
        builder.append(", board_type=").append(board_type);
        builder.append(", ap_mac=").append(ap_mac);
        builder.append(", ap_ssid=").append(ap_ssid);
        builder.append(", ap_has_default_credentials=")
                .append(ap_has_default_credentials);
        builder.append(", git_sha1=").append(git_sha1);
        builder.append(", capabilities=").append(capabilities);
        return builder.replace(0, 2, "Info{").append('}').toString();
    }

    /**
     * Mutable holder whose fields may be null until build(). Each setter returns this, so calls
     * can be chained, and decode() fills the builder through those setters one tag at a time.
     */
    public static final class Builder extends Message.Builder<Info, Builder> {
        public Integer model_number;

        public String model_name;

        public String firmware_version;

        public String serial_number;

        public String board_type;

        public String ap_mac;

        public String ap_ssid;

        public String ap_has_default_credentials;

        public String git_sha1;

        public String capabilities;

        public Builder() {
        }

        public Builder model_number(Integer model_number) {
            this.model_number = model_number;
            return this;
        }

        public Builder model_name(String model_name) {
            this.model_name = model_name;
            return this;
        }

        public Builder firmware_version(String firmware_version) {
            this.firmware_version = firmware_version;
            return this;
        }

        public Builder serial_number(String serial_number) {
            this.serial_number = serial_number;
            return this;
        }

        public Builder board_type(String board_type) {
            this.board_type = board_type;
            return this;
        }

        public Builder ap_mac(String ap_mac) {
            this.ap_mac = ap_mac;
            return this;
        }

        public Builder ap_ssid(String ap_ssid) {
            this.ap_ssid = ap_ssid;
            return this;
        }

        public Builder ap_has_default_credentials(String ap_has_default_credentials) {
            this.ap_has_default_credentials = ap_has_default_credentials;
            return this;
        }

        public Builder git_sha1(String git_sha1) {
            this.git_sha1 = git_sha1;
            return this;
        }

        public Builder capabilities(String capabilities) {
            this.capabilities = capabilities;
            return this;
        }

        @Override
        public Info build() {
            // All ten fields must be set. If any is null, Internal.missingRequiredFields builds an
            // exception naming each missing field, so the message cannot be built with a partial
            // set.
            if (model_number == null
                    || model_name == null
                    || firmware_version == null
                    || serial_number == null
                    || board_type == null
                    || ap_mac == null
                    || ap_ssid == null
                    || ap_has_default_credentials == null
                    || git_sha1 == null
                    || capabilities == null) {
                throw Internal.missingRequiredFields(model_number, "model_number",
                        model_name, "model_name",
                        firmware_version, "firmware_version",
                        serial_number, "serial_number",
                        board_type, "board_type",
                        ap_mac, "ap_mac",
                        ap_ssid, "ap_ssid",
                        ap_has_default_credentials, "ap_has_default_credentials",
                        git_sha1, "git_sha1",
                        capabilities, "capabilities");
            }
            // buildUnknownFields() returns the bytes gathered by addUnknownField during decode or
            // addUnknownFields in newBuilder, or an empty ByteString if none were added.
            return new Info(model_number, model_name, firmware_version, serial_number, board_type, ap_mac, ap_ssid, ap_has_default_credentials, git_sha1, capabilities, super.buildUnknownFields());
        }
    }

    /**
     * Uses LENGTH_DELIMITED because when an Info is nested in another message its bytes are
     * written with a length prefix.
     */
    private static final class ProtoAdapter_Info extends ProtoAdapter<Info> {
        ProtoAdapter_Info() {
            super(FieldEncoding.LENGTH_DELIMITED, Info.class);
        }

        /**
         * Must equal the number of bytes that encode() writes, because Wire uses this size for
         * length prefixes. For example, tag 1 holding model_number 5 takes two bytes, one for the
         * key and one for the varint. The raw unknown-field bytes are added as is.
         */
        @Override
        public int encodedSize(Info value) {
            return ProtoAdapter.INT32.encodedSizeWithTag(1, value.model_number)
                    + ProtoAdapter.STRING.encodedSizeWithTag(2, value.model_name)
                    + ProtoAdapter.STRING.encodedSizeWithTag(3, value.firmware_version)
                    + ProtoAdapter.STRING.encodedSizeWithTag(4, value.serial_number)
                    + ProtoAdapter.STRING.encodedSizeWithTag(5, value.board_type)
                    + ProtoAdapter.STRING.encodedSizeWithTag(6, value.ap_mac)
                    + ProtoAdapter.STRING.encodedSizeWithTag(7, value.ap_ssid)
                    + ProtoAdapter.STRING.encodedSizeWithTag(8, value.ap_has_default_credentials)
                    + ProtoAdapter.STRING.encodedSizeWithTag(9, value.git_sha1)
                    + ProtoAdapter.STRING.encodedSizeWithTag(10, value.capabilities)
                    + value.unknownFields().size();
        }

        /**
         * Fields are written in ascending tag order. The preserved unknown bytes come last, copied
         * verbatim, so tags this class does not recognize survive a decode and re-encode round
         * trip.
         */
        @Override
        public void encode(ProtoWriter writer, Info value) throws IOException {
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.model_number);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.model_name);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.firmware_version);
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.serial_number);
            ProtoAdapter.STRING.encodeWithTag(writer, 5, value.board_type);
            ProtoAdapter.STRING.encodeWithTag(writer, 6, value.ap_mac);
            ProtoAdapter.STRING.encodeWithTag(writer, 7, value.ap_ssid);
            ProtoAdapter.STRING.encodeWithTag(writer, 8, value.ap_has_default_credentials);
            ProtoAdapter.STRING.encodeWithTag(writer, 9, value.git_sha1);
            ProtoAdapter.STRING.encodeWithTag(writer, 10, value.capabilities);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Info decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage and endMessage must be called as a pair around the loop; the token
            // limits reading to this message's bytes when it is nested inside a larger one.
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of the message. If a tag appears more than once, the
            // later value replaces the earlier one through the setter.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.model_number(ProtoAdapter.INT32.decode(reader)); break;
                    case 2: builder.model_name(ProtoAdapter.STRING.decode(reader)); break;
                    case 3: builder.firmware_version(ProtoAdapter.STRING.decode(reader)); break;
                    case 4: builder.serial_number(ProtoAdapter.STRING.decode(reader)); break;
                    case 5: builder.board_type(ProtoAdapter.STRING.decode(reader)); break;
                    case 6: builder.ap_mac(ProtoAdapter.STRING.decode(reader)); break;
                    case 7: builder.ap_ssid(ProtoAdapter.STRING.decode(reader)); break;
                    case 8: builder.ap_has_default_credentials(ProtoAdapter.STRING.decode(reader)); break;
                    case 9: builder.git_sha1(ProtoAdapter.STRING.decode(reader)); break;
                    case 10: builder.capabilities(ProtoAdapter.STRING.decode(reader)); break;
                    // Any tag outside 1 to 10 is read according to its wire encoding and kept in
                    // the builder, so build() attaches it to the new message as unknown bytes.
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Throws if any of the ten tags never appeared in the input, because build() requires
            // all of them.
            return builder.build();
        }

        /**
         * Keeps all ten known fields unchanged and drops only the unknown bytes. The result can
         * therefore differ from the input in equals, hashCode and encoded size.
         */
        @Override
        public Info redact(Info value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
