/*
 * Holds a protocol-buffer response carrying a generic result, a required scan id and a repeated
 * list of ScanEntry records; each record has a required ssid, signal bars, frequency in MHz and
 * flags. The outer message and ScanEntry follow the same pattern: a nested ProtoAdapter encodes
 * fields in tag order followed by preserved unknown bytes, and decodes tag by tag into a Builder
 * whose build() rejects missing required fields. The outer adapter hands each list element to
 * ScanEntry.ADAPTER, so one entry missing a required field makes decoding of the whole response
 * throw. The Parcelable CREATORs also go through these adapters.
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
import java.util.List;

import okio.ByteString;

public final class ResponseGetApEntries extends AndroidMessage<ResponseGetApEntries, ResponseGetApEntries.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<ResponseGetApEntries> ADAPTER = new ProtoAdapter_ResponseGetApEntries();

  public static final Parcelable.Creator<ResponseGetApEntries> CREATOR = AndroidMessage.newCreator(ADAPTER);

  public static final EnumResultGeneric DEFAULT_RESULT = EnumResultGeneric.RESULT_UNKNOWN;

  /**
   * These are proto defaults, but build() does not fall back to them; it throws when result or
   * scan_id is unset.
   */
  public static final Integer DEFAULT_SCAN_ID = 0;

  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final EnumResultGeneric result;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer scan_id;

  /**
   * Holds zero or more entries, and the list is empty when tag 3 never appears.
   */
  @WireField(
      tag = 3,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.networkManagement.ResponseGetApEntries$ScanEntry#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<ScanEntry> entries;

  public ResponseGetApEntries(EnumResultGeneric result, Integer scan_id,
      List<ScanEntry> entries) {
    this(result, scan_id, entries, ByteString.EMPTY);
  }

  public ResponseGetApEntries(EnumResultGeneric result, Integer scan_id,
      List<ScanEntry> entries, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.result = result;
    this.scan_id = scan_id;
    // Stores an immutable copy, so later changes to the caller's list or to a builder's list do
    // not reach this message.
    this.entries = Internal.immutableCopyOf("entries", entries);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.result = result;
    builder.scan_id = scan_id;
    // Gives the builder a mutable copy, so adding entries to it leaves this message's list
    // untouched.
    builder.entries = Internal.copyOf("entries", entries);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ResponseGetApEntries)) return false;
    ResponseGetApEntries o = (ResponseGetApEntries) other;
    // Compares entries element by element through List.equals, so order matters, and each
    // ScanEntry's own equals (including its unknown fields) decides a match.
    return unknownFields().equals(o.unknownFields())
        && result.equals(o.result)
        && scan_id.equals(o.scan_id)
        && entries.equals(o.entries);
  }

  @Override
  public int hashCode() {
    // Uses the same caching as the other messages, where 0 means not computed yet. The list hash
    // folds in every entry's hash.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + this.result.hashCode();
      result = result * 37 + scan_id.hashCode();
      result = result * 37 + entries.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", result=").append(result);
    builder.append(", scan_id=").append(scan_id);
    // An empty entries list is left out of the text, while result and scan_id always print. The
    // leading ", " is then replaced by the class name, for example
    // ResponseGetApEntries{result=..., scan_id=7}.
    if (!entries.isEmpty()) builder.append(", entries=").append(entries);
    return builder.replace(0, 2, "ResponseGetApEntries{").append('}').toString();
  }

  private static final class ProtoAdapter_ResponseGetApEntries extends ProtoAdapter<ResponseGetApEntries> {
    ProtoAdapter_ResponseGetApEntries() {
      super(FieldEncoding.LENGTH_DELIMITED, ResponseGetApEntries.class);
    }

    @Override
    public int encodedSize(ResponseGetApEntries value) {
      // The repeated adapter sizes each entry as its own tag-3 length-delimited record, and the
      // total must match what encode writes.
      return EnumResultGeneric.ADAPTER.encodedSizeWithTag(1, value.result)
          + ProtoAdapter.INT32.encodedSizeWithTag(2, value.scan_id)
          + ScanEntry.ADAPTER.asRepeated().encodedSizeWithTag(3, value.entries)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ResponseGetApEntries value) throws IOException {
      EnumResultGeneric.ADAPTER.encodeWithTag(writer, 1, value.result);
      ProtoAdapter.INT32.encodeWithTag(writer, 2, value.scan_id);
      // Each entry goes out as a separate tag-3 field, in list order.
      ScanEntry.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.entries);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ResponseGetApEntries decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.result(EnumResultGeneric.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An unrecognized enum number is kept as a varint unknown field so it round-trips.
              // The result field stays null, however, and build() will throw unless a later tag 1
              // carried a known value.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: builder.scan_id(ProtoAdapter.INT32.decode(reader)); break;
          // Each tag-3 occurrence appends one decoded entry, so entries keep the order in which
          // they arrive. This relies on the Builder constructor having already created the list.
          case 3: builder.entries.add(ScanEntry.ADAPTER.decode(reader)); break;
          default: {
            // Other tags are stored raw under their wire type, and encode re-emits them after the
            // known fields.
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
    public ResponseGetApEntries redact(ResponseGetApEntries value) {
      Builder builder = value.newBuilder();
      // Replaces each entry with its redacted form, which drops that entry's unknown fields, and
      // then drops the outer unknown fields.
      Internal.redactElements(builder.entries, ScanEntry.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * One access point found by a scan. It uses tags 1, 2, 4 and 5, so a tag 3 arriving inside an
   * entry lands in its unknown fields.
   */
  public static final class ScanEntry extends AndroidMessage<ScanEntry, ScanEntry.Builder> {
    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<ScanEntry> ADAPTER = new ProtoAdapter_ScanEntry();

    public static final Parcelable.Creator<ScanEntry> CREATOR = AndroidMessage.newCreator(ADAPTER);

    /**
     * These are proto defaults, but ScanEntry.build() throws rather than applying them.
     */
    public static final String DEFAULT_SSID = "";

    public static final Integer DEFAULT_SIGNAL_STRENGTH_BARS = 0;

    public static final Integer DEFAULT_SIGNAL_FREQUENCY_MHZ = 0;

    public static final Integer DEFAULT_SCAN_ENTRY_FLAGS = 0;

    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    public final String ssid;

    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        label = WireField.Label.REQUIRED
    )
    public final Integer signal_strength_bars;

    @WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        label = WireField.Label.REQUIRED
    )
    public final Integer signal_frequency_mhz;

    @WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        label = WireField.Label.REQUIRED
    )
    public final Integer scan_entry_flags;

    public ScanEntry(String ssid, Integer signal_strength_bars, Integer signal_frequency_mhz,
        Integer scan_entry_flags) {
      this(ssid, signal_strength_bars, signal_frequency_mhz, scan_entry_flags, ByteString.EMPTY);
    }

    /**
     * Stores the values as given. equals and hashCode dereference all four, so they must be
     * non-null, which build() ensures.
     */
    public ScanEntry(String ssid, Integer signal_strength_bars, Integer signal_frequency_mhz,
        Integer scan_entry_flags, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.ssid = ssid;
      this.signal_strength_bars = signal_strength_bars;
      this.signal_frequency_mhz = signal_frequency_mhz;
      this.scan_entry_flags = scan_entry_flags;
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.ssid = ssid;
      builder.signal_strength_bars = signal_strength_bars;
      builder.signal_frequency_mhz = signal_frequency_mhz;
      builder.scan_entry_flags = scan_entry_flags;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof ScanEntry)) return false;
      ScanEntry o = (ScanEntry) other;
      // Unknown fields count toward equality, so entries that differ only in unrecognized data are
      // unequal.
      return unknownFields().equals(o.unknownFields())
          && ssid.equals(o.ssid)
          && signal_strength_bars.equals(o.signal_strength_bars)
          && signal_frequency_mhz.equals(o.signal_frequency_mhz)
          && scan_entry_flags.equals(o.scan_entry_flags);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        // Folds the unknown fields, then ssid, bars, frequency and flags, with multiplier 37, and
        // caches the result unless it comes out 0.
        result = unknownFields().hashCode();
        result = result * 37 + ssid.hashCode();
        result = result * 37 + signal_strength_bars.hashCode();
        result = result * 37 + signal_frequency_mhz.hashCode();
        result = result * 37 + scan_entry_flags.hashCode();
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(", ssid=").append(ssid);
      builder.append(", signal_strength_bars=").append(signal_strength_bars);
      builder.append(", signal_frequency_mhz=").append(signal_frequency_mhz);
      builder.append(", scan_entry_flags=").append(scan_entry_flags);
      // Turns the leading ", " into the class name, for example ScanEntry{ssid=...,
      // signal_strength_bars=3, signal_frequency_mhz=2412, scan_entry_flags=0}.
      return builder.replace(0, 2, "ScanEntry{").append('}').toString();
    }

    private static final class ProtoAdapter_ScanEntry extends ProtoAdapter<ScanEntry> {
      ProtoAdapter_ScanEntry() {
        super(FieldEncoding.LENGTH_DELIMITED, ScanEntry.class);
      }

      @Override
      public int encodedSize(ScanEntry value) {
        // Tag 3 is absent from the numbering. The size is summed over tags 1, 2, 4 and 5 plus the
        // unknown bytes, matching what encode writes.
        return ProtoAdapter.STRING.encodedSizeWithTag(1, value.ssid)
            + ProtoAdapter.INT32.encodedSizeWithTag(2, value.signal_strength_bars)
            + ProtoAdapter.INT32.encodedSizeWithTag(4, value.signal_frequency_mhz)
            + ProtoAdapter.INT32.encodedSizeWithTag(5, value.scan_entry_flags)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, ScanEntry value) throws IOException {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.ssid);
        ProtoAdapter.INT32.encodeWithTag(writer, 2, value.signal_strength_bars);
        ProtoAdapter.INT32.encodeWithTag(writer, 4, value.signal_frequency_mhz);
        ProtoAdapter.INT32.encodeWithTag(writer, 5, value.scan_entry_flags);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public ScanEntry decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            // A repeated tag overwrites the earlier value, and -1 from nextTag ends the loop at
            // the end of this entry's bytes.
            case 1: builder.ssid(ProtoAdapter.STRING.decode(reader)); break;
            case 2: builder.signal_strength_bars(ProtoAdapter.INT32.decode(reader)); break;
            case 4: builder.signal_frequency_mhz(ProtoAdapter.INT32.decode(reader)); break;
            case 5: builder.scan_entry_flags(ProtoAdapter.INT32.decode(reader)); break;
            default: {
              FieldEncoding fieldEncoding = reader.peekFieldEncoding();
              Object value = fieldEncoding.rawProtoAdapter().decode(reader);
              builder.addUnknownField(tag, fieldEncoding, value);
            }
          }
        }
        reader.endMessage(token);
        // Throws if any of the four required tags never arrived, which also aborts decoding of the
        // enclosing response.
        return builder.build();
      }

      @Override
      public ScanEntry redact(ScanEntry value) {
        // No field is marked redacted, so only unknown fields are removed.
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }

    /**
     * All four builder fields start null and must be set before build().
     */
    public static final class Builder extends Message.Builder<ScanEntry, Builder> {
      public String ssid;

      public Integer signal_strength_bars;

      public Integer signal_frequency_mhz;

      public Integer scan_entry_flags;

      public Builder() {
      }

      public Builder ssid(String ssid) {
        this.ssid = ssid;
        return this;
      }

      public Builder signal_strength_bars(Integer signal_strength_bars) {
        this.signal_strength_bars = signal_strength_bars;
        return this;
      }

      public Builder signal_frequency_mhz(Integer signal_frequency_mhz) {
        this.signal_frequency_mhz = signal_frequency_mhz;
        return this;
      }

      public Builder scan_entry_flags(Integer scan_entry_flags) {
        this.scan_entry_flags = scan_entry_flags;
        return this;
      }

      @Override
      public ScanEntry build() {
        if (ssid == null
            || signal_strength_bars == null
            || signal_frequency_mhz == null
            || scan_entry_flags == null) {
          throw Internal.missingRequiredFields(ssid, "ssid", signal_strength_bars, "signal_strength_bars", signal_frequency_mhz, "signal_frequency_mhz", scan_entry_flags, "scan_entry_flags");
        }
        return new ScanEntry(ssid, signal_strength_bars, signal_frequency_mhz, scan_entry_flags, super.buildUnknownFields());
      }
    }
  }

  public static final class Builder extends Message.Builder<ResponseGetApEntries, Builder> {
    public EnumResultGeneric result;

    public Integer scan_id;

    public List<ScanEntry> entries;

    public Builder() {
      // Starts with an empty mutable list so that decode can append entries one by one without a
      // null check.
      entries = Internal.newMutableList();
    }

    public Builder result(EnumResultGeneric result) {
      this.result = result;
      return this;
    }

    public Builder scan_id(Integer scan_id) {
      this.scan_id = scan_id;
      return this;
    }

    public Builder entries(List<ScanEntry> entries) {
      // Rejects null elements and then keeps the given list itself rather than a copy; the message
      // constructor copies it at build time.
      Internal.checkElementsNotNull(entries);
      this.entries = entries;
      return this;
    }

    @Override
    public ResponseGetApEntries build() {
      // Only result and scan_id are checked, so entries may be empty.
      if (result == null
          || scan_id == null) {
        throw Internal.missingRequiredFields(result, "result", scan_id, "scan_id");
      }
      return new ResponseGetApEntries(result, scan_id, entries, super.buildUnknownFields());
    }
  }
}
