/*
 * Defines a message with no declared fields, so an instance carries only the unknown field bytes
 * it was built or decoded with. The nested adapter passes those bytes straight through:
 * encodedSize is their length, encode writes them, and decode keeps every tag it meets as an
 * unknown field. Equality and hashing depend on those bytes alone.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import android.os.Parcelable;

import com.squareup.wire.AndroidMessage;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class WSDK_RequestGetClientId extends AndroidMessage<WSDK_RequestGetClientId, WSDK_RequestGetClientId.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<WSDK_RequestGetClientId> ADAPTER = new ProtoAdapter_WSDK_RequestGetClientId();

  public static final Parcelable.Creator<WSDK_RequestGetClientId> CREATOR = newCreator(ADAPTER);

  /**
   * With no unknown bytes, this instance encodes to an empty body.
   */
  public WSDK_RequestGetClientId() {
    this(ByteString.EMPTY);
  }

  public WSDK_RequestGetClientId(ByteString unknownFields) {
    super(ADAPTER, unknownFields);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    // Two instances are equal exactly when their unknown bytes match, since they hold nothing
    // else.
    return other instanceof WSDK_RequestGetClientId
        && unknownFields().equals(((WSDK_RequestGetClientId) other).unknownFields());
  }

  @Override
  public int hashCode() {
    return unknownFields().hashCode();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // The StringBuilder is always empty here, so replace only inserts the prefix and the result is
    // WSDK_RequestGetClientId{}.
    return builder.replace(0, 2, "WSDK_RequestGetClientId{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<WSDK_RequestGetClientId, Builder> {
    public Builder() {
    }

    @Override
    public WSDK_RequestGetClientId build() {
      return new WSDK_RequestGetClientId(super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_WSDK_RequestGetClientId extends ProtoAdapter<WSDK_RequestGetClientId> {
    ProtoAdapter_WSDK_RequestGetClientId() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestGetClientId.class);
    }

    @Override
    public int encodedSize(WSDK_RequestGetClientId value) {
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_RequestGetClientId value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_RequestGetClientId decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Every tag lands in this default branch, so all content is preserved as unknown fields
          // in arrival order.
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
    public WSDK_RequestGetClientId redact(WSDK_RequestGetClientId value) {
      // Clearing unknown fields leaves no content at all, because this message has no declared
      // fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
