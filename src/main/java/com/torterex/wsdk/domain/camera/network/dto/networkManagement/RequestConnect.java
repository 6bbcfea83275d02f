/*
 * Carries a required ssid string as a one-field protobuf message handled by Wire. Builder.build()
 * rejects a null ssid, and ADAPTER.decode reads tags into a Builder that ends in the same build(),
 * so every instance from those two paths has a non-null ssid. ADAPTER writes ssid as tag 1
 * followed by any preserved unknown fields.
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
 * NOTE: ssid field is REQUIRED
 */
public final class RequestConnect extends AndroidMessage<RequestConnect, RequestConnect.Builder> {
  public static final ProtoAdapter<RequestConnect> ADAPTER = new ProtoAdapter_RequestConnect();

  private static final long serialVersionUID = 0L;

  public static final Parcelable.Creator<RequestConnect> CREATOR = newCreator(ADAPTER);

  /**
   * Not applied by build() or decode; a missing ssid makes build() throw instead.
   */
  public static final String DEFAULT_SSID = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String ssid;

  public RequestConnect(String ssid) {
    this(ssid, ByteString.EMPTY);
  }

  public RequestConnect(String ssid, ByteString unknownFields) {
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
    if (!(other instanceof RequestConnect)) return false;
    RequestConnect o = (RequestConnect) other;
    // Calls ssid.equals directly, relying on the non-null value build() ensures. The comparison is
    // case-sensitive and also covers unknown fields.
    return unknownFields().equals(o.unknownFields())
        && ssid.equals(o.ssid);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field, with 0 meaning not yet computed.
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
    // The leading ", " is replaced by the class prefix, giving RequestConnect{ssid=...}.
    builder.append(", ssid=").append(ssid);
    return builder.replace(0, 2, "RequestConnect{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<RequestConnect, Builder> {
    public String ssid;

    public Builder() {
    }

    public Builder ssid(String ssid) {
      this.ssid = ssid;
      return this;
    }

    @Override
    public RequestConnect build() {
      if (ssid == null) {
        throw Internal.missingRequiredFields(ssid, "ssid");
      }
      return new RequestConnect(ssid, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RequestConnect extends ProtoAdapter<RequestConnect> {
    ProtoAdapter_RequestConnect() {
      super(FieldEncoding.LENGTH_DELIMITED, RequestConnect.class);
    }

    @Override
    public int encodedSize(RequestConnect value) {
      // Key byte, length varint and UTF-8 bytes, plus unknown fields. For example, ssid "cam"
      // gives 1 + 1 + 3 = 5 bytes, and a 200-byte name needs a 2-byte length.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.ssid)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RequestConnect value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.ssid);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RequestConnect decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag 1 overwrites the earlier value, so the last ssid in the input wins.
          case 1: builder.ssid(ProtoAdapter.STRING.decode(reader)); break;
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
    public RequestConnect redact(RequestConnect value) {
      // Keeps ssid and drops only the unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
