/*
 * Holds a protocol-buffer message with three required fields (a generic result, a provisioning
 * state and a timeout in seconds) and converts it to and from bytes through the nested Wire
 * ProtoAdapter; the Parcelable CREATOR also goes through ADAPTER. Decoding fills a Builder tag by
 * tag and ends in Builder.build(), which refuses to produce an instance unless every required
 * field was seen. Encoding writes tags 1 to 3 in order, then any unknown fields kept from
 * decoding, so unrecognized data survives a round trip. Instances are immutable, and newBuilder()
 * copies the values back into a Builder for edits.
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

import okio.ByteString;

public final class ResponseConnectNew extends AndroidMessage<ResponseConnectNew, ResponseConnectNew.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<ResponseConnectNew> ADAPTER = new ProtoAdapter_ResponseConnectNew();

  public static final Parcelable.Creator<ResponseConnectNew> CREATOR = AndroidMessage.newCreator(ADAPTER);

  /**
   * These are the proto defaults for the fields, but build() does not fall back to them; it throws
   * when a field was never set.
   */
  public static final EnumResultGeneric DEFAULT_RESULT = EnumResultGeneric.RESULT_UNKNOWN;

  public static final EnumProvisioning DEFAULT_PROVISIONING_STATE = EnumProvisioning.PROVISIONING_UNKNOWN;

  public static final Integer DEFAULT_TIMEOUT_SECONDS = 0;

  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final EnumResultGeneric result;

  @WireField(
      tag = 2,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.networkManagement.EnumProvisioning#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final EnumProvisioning provisioning_state;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer timeout_seconds;

  /**
   * Starts with no unknown fields. Callers must pass non-null values, because equals and hashCode
   * dereference each field without a check.
   */
  public ResponseConnectNew(EnumResultGeneric result, EnumProvisioning provisioning_state,
      Integer timeout_seconds) {
    this(result, provisioning_state, timeout_seconds, ByteString.EMPTY);
  }

  public ResponseConnectNew(EnumResultGeneric result, EnumProvisioning provisioning_state,
      Integer timeout_seconds, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.result = result;
    this.provisioning_state = provisioning_state;
    this.timeout_seconds = timeout_seconds;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.result = result;
    builder.provisioning_state = provisioning_state;
    builder.timeout_seconds = timeout_seconds;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ResponseConnectNew)) return false;
    ResponseConnectNew o = (ResponseConnectNew) other;
    // Unknown fields take part, so two messages with the same three values but different unknown
    // bytes compare unequal.
    return unknownFields().equals(o.unknownFields())
        && result.equals(o.result)
        && provisioning_state.equals(o.provisioning_state)
        && timeout_seconds.equals(o.timeout_seconds);
  }

  @Override
  public int hashCode() {
    // Caches the hash in the inherited hashCode field, where 0 means not yet computed, so a hash
    // that works out to 0 is recomputed on every call. The hash folds the three fields in with
    // multiplier 37, starting from the unknown-field hash.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + this.result.hashCode();
      result = result * 37 + provisioning_state.hashCode();
      result = result * 37 + timeout_seconds.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Every part starts with ", " and replacing the first two characters turns the leading one
    // into the class name, giving for example ResponseConnectNew{result=...,
    // provisioning_state=..., timeout_seconds=30}.
    builder.append(", result=").append(result);
    builder.append(", provisioning_state=").append(provisioning_state);
    builder.append(", timeout_seconds=").append(timeout_seconds);
    return builder.replace(0, 2, "ResponseConnectNew{").append('}').toString();
  }

  private static final class ProtoAdapter_ResponseConnectNew extends ProtoAdapter<ResponseConnectNew> {
    ProtoAdapter_ResponseConnectNew() {
      super(FieldEncoding.LENGTH_DELIMITED, ResponseConnectNew.class);
    }

    @Override
    public int encodedSize(ResponseConnectNew value) {
      // Must add up to exactly the bytes that encode writes: each tagged field plus the raw
      // unknown-field bytes.
      return EnumResultGeneric.ADAPTER.encodedSizeWithTag(1, value.result)
          + EnumProvisioning.ADAPTER.encodedSizeWithTag(2, value.provisioning_state)
          + ProtoAdapter.INT32.encodedSizeWithTag(3, value.timeout_seconds)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ResponseConnectNew value) throws IOException {
      EnumResultGeneric.ADAPTER.encodeWithTag(writer, 1, value.result);
      EnumProvisioning.ADAPTER.encodeWithTag(writer, 2, value.provisioning_state);
      ProtoAdapter.INT32.encodeWithTag(writer, 3, value.timeout_seconds);
      // Unknown fields kept from decoding go out last, after the known tags.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ResponseConnectNew decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes. A tag that occurs twice simply
      // overwrites the earlier value through the setter.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.result(EnumResultGeneric.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An enum number with no matching constant is kept as a raw varint unknown field so
              // that re-encoding preserves it. The result field stays null, however, and build()
              // then throws unless a later tag 1 supplied a known value.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: {
            try {
              builder.provisioning_state(EnumProvisioning.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 3: builder.timeout_seconds(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            // Any other tag is read with the raw adapter for its wire type and stored, so it
            // round-trips through unknownFields().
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
    public ResponseConnectNew redact(ResponseConnectNew value) {
      // None of the fields is marked redacted, so redaction only drops the unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Mutable accumulator used by decode and by newBuilder; each setter returns this so calls can be
   * chained.
   */
  public static final class Builder extends Message.Builder<ResponseConnectNew, Builder> {
    public EnumResultGeneric result;

    public EnumProvisioning provisioning_state;

    public Integer timeout_seconds;

    public Builder() {
    }

    public Builder result(EnumResultGeneric result) {
      this.result = result;
      return this;
    }

    public Builder provisioning_state(EnumProvisioning provisioning_state) {
      this.provisioning_state = provisioning_state;
      return this;
    }

    public Builder timeout_seconds(Integer timeout_seconds) {
      this.timeout_seconds = timeout_seconds;
      return this;
    }

    @Override
    public ResponseConnectNew build() {
      // All three fields are required, and missingRequiredFields names in the thrown exception
      // those that are still null.
      if (result == null
          || provisioning_state == null
          || timeout_seconds == null) {
        throw Internal.missingRequiredFields(result, "result", provisioning_state, "provisioning_state", timeout_seconds, "timeout_seconds");
      }
      return new ResponseConnectNew(result, provisioning_state, timeout_seconds, super.buildUnknownFields());
    }
  }
}
