/*
 * Wire protocol-buffer message holding one required field, the EnumResultGeneric result under tag
 * 1, plus any unknown fields, which are carried through untouched. ADAPTER encodes, decodes and
 * redacts it, and CREATOR lets it travel as an Android Parcelable. Builder assembles instances and
 * refuses to build without a result.
 */
package com.torterex.wsdk.domain.camera.network.dto.generic;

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

public final class ResponseGeneric extends AndroidMessage<ResponseGeneric, ResponseGeneric.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<ResponseGeneric> ADAPTER = new ProtoAdapter_ResponseGeneric();

  public static final Parcelable.Creator<ResponseGeneric> CREATOR = AndroidMessage.newCreator(ADAPTER);

  /**
   * This default is not applied by build(), which throws when result is unset.
   */
  public static final EnumResultGeneric DEFAULT_RESULT = EnumResultGeneric.RESULT_UNKNOWN;

  /**
   * Outcome of requested action
   */
  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final EnumResultGeneric result;

  public ResponseGeneric(EnumResultGeneric result) {
    this(result, ByteString.EMPTY);
  }

  /**
   * unknownFields holds the bytes of tags this class does not know, so they survive a decode
   * followed by a re-encode.
   */
  public ResponseGeneric(EnumResultGeneric result, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.result = result;
  }

  /**
   * Copies result and the unknown fields, so build() on an unchanged builder gives an equal
   * message.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.result = result;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ResponseGeneric)) return false;
    ResponseGeneric o = (ResponseGeneric) other;
    // Unknown fields count toward equality, so two messages with the same result but different
    // extra bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && result.equals(o.result);
  }

  @Override
  public int hashCode() {
    // hashCode is a cached field in which 0 means not yet computed, so a hash that really is 0 is
    // recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + this.result.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", result=").append(result);
    // Each field is appended with a leading ", ", then the first two characters are replaced by
    // the class prefix, giving for example ResponseGeneric{result=RESULT_SUCCESS}.
    return builder.replace(0, 2, "ResponseGeneric{").append('}').toString();
  }

  private static final class ProtoAdapter_ResponseGeneric extends ProtoAdapter<ResponseGeneric> {
    ProtoAdapter_ResponseGeneric() {
      super(FieldEncoding.LENGTH_DELIMITED, ResponseGeneric.class);
    }

    @Override
    public int encodedSize(ResponseGeneric value) {
      // Size of tag 1 with its value plus the raw unknown bytes, matching exactly what encode
      // writes.
      return EnumResultGeneric.ADAPTER.encodedSizeWithTag(1, value.result)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ResponseGeneric value) throws IOException {
      EnumResultGeneric.ADAPTER.encodeWithTag(writer, 1, value.result);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ResponseGeneric decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.result(EnumResultGeneric.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Unrecognised tags are read with their own wire encoding and kept verbatim.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closes the message opened by beginMessage, using its token, before building.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public ResponseGeneric redact(ResponseGeneric value) {
      // Redaction drops only the unknown fields and keeps result.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<ResponseGeneric, Builder> {
    public EnumResultGeneric result;

    /**
     * Outcome of requested action
     */
    public Builder result(EnumResultGeneric result) {
      this.result = result;
      return this;
    }

    @Override
    public ResponseGeneric build() {
      // result is a required field. Internal.missingRequiredFields builds the exception thrown
      // here, naming that field.
      if (result == null) {
        throw Internal.missingRequiredFields(result, "result");
      }
      return new ResponseGeneric(result, super.buildUnknownFields());
    }
  }
}
