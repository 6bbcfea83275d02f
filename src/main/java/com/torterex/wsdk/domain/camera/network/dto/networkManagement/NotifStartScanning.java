/*
 * Reports scan progress as a protobuf message with two required fields, scanning_state and
 * total_configured_ssid, and two optional ints, scan_id and total_entries. Builder.build() is the
 * gate for the required pair, and ADAPTER.decode feeds every parsed tag through a Builder into
 * that build(). Optional fields are null when absent. equals, hashCode, toString, encodedSize and
 * encode each test them for null, while the required ones are used directly. Tags this class does
 * not declare travel in unknownFields and are written back on encode.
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

/**
 * NOTE: scanning_state and total_configured_ssid are REQUIRED
 */
public final class NotifStartScanning extends AndroidMessage<NotifStartScanning, NotifStartScanning.Builder> {
  public static final ProtoAdapter<NotifStartScanning> ADAPTER = new ProtoAdapter_NotifStartScanning();

  private static final long serialVersionUID = 0L;

  public static final Parcelable.Creator<NotifStartScanning> CREATOR = newCreator(ADAPTER);

  /**
   * The DEFAULT_ constants are published only; build() and decode never substitute them, so an
   * absent scan_id stays null rather than 0.
   */
  public static final EnumScanning DEFAULT_SCANNING_STATE = EnumScanning.SCANNING_UNKNOWN;

  public static final Integer DEFAULT_SCAN_ID = 0;

  public static final Integer DEFAULT_TOTAL_ENTRIES = 0;

  public static final Integer DEFAULT_TOTAL_CONFIGURED_SSID = 0;

  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.networkManagement.EnumScanning#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final EnumScanning scanning_state;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer scan_id;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer total_entries;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer total_configured_ssid;

  /**
   * Accepts nulls without complaint; only the Builder enforces the required fields.
   */
  public NotifStartScanning(EnumScanning scanning_state, Integer scan_id, Integer total_entries,
      Integer total_configured_ssid) {
    this(scanning_state, scan_id, total_entries, total_configured_ssid, ByteString.EMPTY);
  }

  public NotifStartScanning(EnumScanning scanning_state, Integer scan_id, Integer total_entries,
      Integer total_configured_ssid, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.scanning_state = scanning_state;
    this.scan_id = scan_id;
    this.total_entries = total_entries;
    this.total_configured_ssid = total_configured_ssid;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.scanning_state = scanning_state;
    builder.scan_id = scan_id;
    builder.total_entries = total_entries;
    builder.total_configured_ssid = total_configured_ssid;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof NotifStartScanning)) return false;
    NotifStartScanning o = (NotifStartScanning) other;
    // Optional fields go through Internal.equals, which tolerates null on either side. The
    // required ones call equals directly and assume non-null values.
    return unknownFields().equals(o.unknownFields())
        && scanning_state.equals(o.scanning_state)
        && Internal.equals(scan_id, o.scan_id)
        && Internal.equals(total_entries, o.total_entries)
        && total_configured_ssid.equals(o.total_configured_ssid);
  }

  @Override
  public int hashCode() {
    // Computed once and cached in the inherited hashCode field. An absent optional contributes 0,
    // so scan_id null and total_entries 5 give (((u*37 + s)*37 + 0)*37 + 5)*37 + c, where u, s and
    // c are the other hashes.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + scanning_state.hashCode();
      result = result * 37 + (scan_id != null ? scan_id.hashCode() : 0);
      result = result * 37 + (total_entries != null ? total_entries.hashCode() : 0);
      result = result * 37 + total_configured_ssid.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", scanning_state=").append(scanning_state);
    // Absent optionals are left out of the text, so a message with only the required fields prints
    // as NotifStartScanning{scanning_state=..., total_configured_ssid=...}.
    if (scan_id != null) builder.append(", scan_id=").append(scan_id);
    if (total_entries != null) builder.append(", total_entries=").append(total_entries);
    builder.append(", total_configured_ssid=").append(total_configured_ssid);
    return builder.replace(0, 2, "NotifStartScanning{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<NotifStartScanning, Builder> {
    public EnumScanning scanning_state;

    public Integer scan_id;

    public Integer total_entries;

    public Integer total_configured_ssid;

    public Builder() {
    }

    public Builder scanning_state(EnumScanning scanning_state) {
      this.scanning_state = scanning_state;
      return this;
    }

    public Builder scan_id(Integer scan_id) {
      this.scan_id = scan_id;
      return this;
    }

    public Builder total_entries(Integer total_entries) {
      this.total_entries = total_entries;
      return this;
    }

    public Builder total_configured_ssid(Integer total_configured_ssid) {
      this.total_configured_ssid = total_configured_ssid;
      return this;
    }

    @Override
    public NotifStartScanning build() {
      // Fails if either required field is null; missingRequiredFields receives both value-name
      // pairs and reports the ones that are null.
      if (scanning_state == null
          || total_configured_ssid == null) {
        throw Internal.missingRequiredFields(scanning_state, "scanning_state",
            total_configured_ssid, "total_configured_ssid");
      }
      return new NotifStartScanning(scanning_state, scan_id, total_entries, total_configured_ssid, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_NotifStartScanning extends ProtoAdapter<NotifStartScanning> {
    ProtoAdapter_NotifStartScanning() {
      super(FieldEncoding.LENGTH_DELIMITED, NotifStartScanning.class);
    }

    @Override
    public int encodedSize(NotifStartScanning value) {
      // Sums the bytes encode will write: tags 1 and 4 always, tags 2 and 3 only when set, then
      // the unknown fields. For example, total_configured_ssid 3 costs 2 bytes (key 0x20, varint
      // 3), while a negative INT32 takes a 10-byte varint.
      return EnumScanning.ADAPTER.encodedSizeWithTag(1, value.scanning_state)
          + (value.scan_id != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.scan_id) : 0)
          + (value.total_entries != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.total_entries) : 0)
          + ProtoAdapter.INT32.encodedSizeWithTag(4, value.total_configured_ssid)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, NotifStartScanning value) throws IOException {
      EnumScanning.ADAPTER.encodeWithTag(writer, 1, value.scanning_state);
      // Fields are written in tag order, and null optionals are skipped exactly as encodedSize
      // skips them, so the two stay consistent.
      if (value.scan_id != null) {
        ProtoAdapter.INT32.encodeWithTag(writer, 2, value.scan_id);
      }
      if (value.total_entries != null) {
        ProtoAdapter.INT32.encodeWithTag(writer, 3, value.total_entries);
      }
      ProtoAdapter.INT32.encodeWithTag(writer, 4, value.total_configured_ssid);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public NotifStartScanning decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              // An unrecognised scanning number is kept as an unknown varint under tag 1.
              // scanning_state then stays null unless an earlier tag 1 set it, so build() throws.
              builder.scanning_state(EnumScanning.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          // A repeated tag overwrites the earlier value in the Builder, so the last occurrence
          // wins.
          case 2: builder.scan_id(ProtoAdapter.INT32.decode(reader)); break;
          case 3: builder.total_entries(ProtoAdapter.INT32.decode(reader)); break;
          case 4: builder.total_configured_ssid(ProtoAdapter.INT32.decode(reader)); break;
          // Undeclared tags are read with their own wire type and retained for re-encoding.
          default: {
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
    public NotifStartScanning redact(NotifStartScanning value) {
      // Only unknown fields are dropped; all four declared fields carry over, and build()
      // re-checks the required ones.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
