/*
 * Immutable Wire protobuf message holding a required client id string (tag 1) and a required
 * result enum (tag 2). It is parcelable through CREATOR, which is built from ADAPTER. The Builder
 * gathers the fields, and build() refuses to create a message while either field is missing. The
 * nested adapter encodes the fields in tag order and then appends any preserved unknown fields. It
 * decodes by filling a Builder, so the same required-field check applies to parsed input.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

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

import okio.ByteString;

public final class WSDK_ResponseGetClientId extends AndroidMessage<WSDK_ResponseGetClientId, WSDK_ResponseGetClientId.Builder> {
  public static final ProtoAdapter<WSDK_ResponseGetClientId> ADAPTER = new ProtoAdapter_WSDK_ResponseGetClientId();

  private static final long serialVersionUID = 0L;

  /**
   * CREATOR is built from ADAPTER, so ADAPTER must be declared first; Java runs static
   * initializers in order, and swapping them would hand newCreator a null adapter.
   */
  public static final Parcelable.Creator<WSDK_ResponseGetClientId> CREATOR = AndroidMessage.newCreator(ADAPTER);

  public static final String DEFAULT_CLIENT_ID = "";

  public static final EnumResultGeneric DEFAULT_RESULT = EnumResultGeneric.RESULT_UNKNOWN;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String client_id;

  @WireField(
      tag = 2,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final EnumResultGeneric result;

  public WSDK_ResponseGetClientId(String client_id, EnumResultGeneric result) {
    this(client_id, result, ByteString.EMPTY);
  }

  /**
   * The unknown fields are handed to the superclass so that re-encoding this message writes back
   * tags this class does not model.
   */
  public WSDK_ResponseGetClientId(String client_id, EnumResultGeneric result, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.client_id = client_id;
    this.result = result;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.client_id = client_id;
    builder.result = result;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_ResponseGetClientId)) return false;
    WSDK_ResponseGetClientId o = (WSDK_ResponseGetClientId) other;
    // Unknown fields take part in equality, so two messages with the same client_id and result but
    // different extra bytes are not equal. The direct equals calls rely on both fields being
    // non-null, which build() ensures.
    return unknownFields().equals(o.unknownFields())
        && client_id.equals(o.client_id)
        && result.equals(o.result);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the value, with 0 meaning not yet computed. A hash that
    // happens to be 0 is therefore recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + client_id.hashCode();
      result = result * 37 + this.result.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", client_id=").append(client_id);
    builder.append(", result=").append(result);
    // The first two characters are the leading ", ". For example, ", client_id=abc, result=X"
    // becomes "WSDK_ResponseGetClientId{client_id=abc, result=X}".
    return builder.replace(0, 2, "WSDK_ResponseGetClientId{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<WSDK_ResponseGetClientId, Builder> {
    public String client_id;

    public EnumResultGeneric result;

    public Builder() {
    }

    public Builder client_id(String client_id) {
      this.client_id = client_id;
      return this;
    }

    public Builder result(EnumResultGeneric result) {
      this.result = result;
      return this;
    }

    @Override
    public WSDK_ResponseGetClientId build() {
      // Both fields are REQUIRED, so a null in either one throws, and the exception names the
      // missing fields.
      if (client_id == null
          || result == null) {
        throw Internal.missingRequiredFields(client_id, "client_id",
            result, "result");
      }
      return new WSDK_ResponseGetClientId(client_id, result, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_WSDK_ResponseGetClientId extends ProtoAdapter<WSDK_ResponseGetClientId> {
    ProtoAdapter_WSDK_ResponseGetClientId() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_ResponseGetClientId.class);
    }

    @Override
    public int encodedSize(WSDK_ResponseGetClientId value) {
      // This sum must match exactly what encode() writes: tag 1, tag 2, then the raw unknown-field
      // bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.client_id)
          + EnumResultGeneric.ADAPTER.encodedSizeWithTag(2, value.result)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_ResponseGetClientId value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.client_id);
      EnumResultGeneric.ADAPTER.encodeWithTag(writer, 2, value.result);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_ResponseGetClientId decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 once the end of this message's bytes is reached.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.client_id(ProtoAdapter.STRING.decode(reader)); break;
          // An enum number that EnumResultGeneric does not define is kept as an unknown varint
          // field so it survives re-encoding. result then stays unset, and if no valid tag 2
          // arrives, build() throws.
          case 2: try {
            builder.result(EnumResultGeneric.ADAPTER.decode(reader));
          } catch (ProtoAdapter.EnumConstantNotFoundException e) {
            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
          }
          break;
          // Any other tag is read raw according to its wire encoding and stored, so it can be
          // re-emitted unchanged.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // The token from beginMessage must be passed back here to close this message's
      // length-delimited scope.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public WSDK_ResponseGetClientId redact(WSDK_ResponseGetClientId value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
