/*
 * Carries one required network name as a protobuf message, encoded and decoded by ADAPTER and
 * parcelled through CREATOR. Builder gathers the name, and build() rejects a missing one, so every
 * decoded instance has it. Tags other than 1 are kept as unknownFields and written back out after
 * the name.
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

public final class RequestDeleteSingleAp extends AndroidMessage<RequestDeleteSingleAp, RequestDeleteSingleAp.Builder> {
  /**
   * ADAPTER must be initialised before CREATOR passes it to newCreator, and the declaration order
   * guarantees this.
   */
  public static final ProtoAdapter<RequestDeleteSingleAp> ADAPTER = new ProtoAdapter_RequestDeleteSingleAp();

  public static final Parcelable.Creator<RequestDeleteSingleAp> CREATOR = AndroidMessage.newCreator(ADAPTER);

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_SSID = "";

  /**
   * Required 
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String ssid;

  /**
   * There is no null check here, yet equals and hashCode dereference ssid, so callers must pass a
   * non-null name or use build().
   */
  public RequestDeleteSingleAp(String ssid) {
    this(ssid, ByteString.EMPTY);
  }

  public RequestDeleteSingleAp(String ssid, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.ssid = ssid;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.ssid = ssid;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RequestDeleteSingleAp)) return false;
    RequestDeleteSingleAp o = (RequestDeleteSingleAp) other;
    // Unknown fields count toward equality, so the same ssid with different extra tags gives
    // unequal messages.
    return unknownFields().equals(o.unknownFields())
        && ssid.equals(o.ssid);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited field, with 0 meaning unset; for example, an
    // unknown-field hash of 1 and an ssid hash of 2 give 1*37+2 = 39.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + ssid.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", ssid=").append(ssid);
    // replace(0, 2, ...) swaps the leading ", " for the class name and a brace, giving for example
    // RequestDeleteSingleAp{ssid=home}.
    return builder.replace(0, 2, "RequestDeleteSingleAp{").append('}').toString();
  }

  private static final class ProtoAdapter_RequestDeleteSingleAp extends ProtoAdapter<RequestDeleteSingleAp> {
    ProtoAdapter_RequestDeleteSingleAp() {
      super(FieldEncoding.LENGTH_DELIMITED, RequestDeleteSingleAp.class);
    }

    @Override
    public int encodedSize(RequestDeleteSingleAp value) {
      // This must agree with encode: the tagged name plus the raw unknown-field bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.ssid)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RequestDeleteSingleAp value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.ssid);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RequestDeleteSingleAp decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Loops until nextTag returns -1; if tag 1 appears more than once, the last value wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.ssid(ProtoAdapter.STRING.decode(reader)); break;
          // Other tags are read by their wire type and kept so that encode can write them back.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws through build() when tag 1 was absent from the input.
      return builder.build();
    }

    @Override
    public RequestDeleteSingleAp redact(RequestDeleteSingleAp value) {
      // Only the unknown fields are removed; ssid is kept as it is.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<RequestDeleteSingleAp, Builder> {
    public String ssid;

    public Builder() {
    }

    public Builder ssid(String ssid) {
      this.ssid = ssid;
      return this;
    }

    @Override
    public RequestDeleteSingleAp build() {
      // A null ssid is reported as missing, so build() never returns an instance without a name.
      if (ssid == null) {
        throw Internal.missingRequiredFields(ssid, "ssid");
      }
      return new RequestDeleteSingleAp(ssid, super.buildUnknownFields());
    }
  }
}
