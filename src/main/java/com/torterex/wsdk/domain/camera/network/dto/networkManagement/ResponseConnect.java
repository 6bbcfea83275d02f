/*
 * Holds a connect reply with three required values and converts it to and from protocol buffer
 * bytes with the Wire library. The values are a result code, a provisioning state and a timeout in
 * seconds. The nested adapter decodes by filling a Builder tag by tag and calling build, which
 * rejects the reply unless all three values arrived. Enum numbers these enums do not define, and
 * unknown tags, are kept as unknown fields and written back after the known fields on encode.
 * Instances are immutable, and newBuilder gives an editable copy.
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

public final class ResponseConnect extends AndroidMessage<ResponseConnect, ResponseConnect.Builder> {
  /**
   * Must be declared before CREATOR, which reads it during static initialisation.
   */
  public static final ProtoAdapter<ResponseConnect> ADAPTER = new ProtoAdapter_ResponseConnect();

  /**
   * Rebuilds instances from an Android Parcel by decoding with ADAPTER.
   */
  public static final Parcelable.Creator<ResponseConnect> CREATOR = AndroidMessage.newCreator(ADAPTER);

  private static final long serialVersionUID = 0L;

  public static final EnumResultGeneric DEFAULT_RESULT = EnumResultGeneric.RESULT_UNKNOWN;

  /**
   * Like DEFAULT_RESULT, a reference value only: the builder does not apply it, so a missing state
   * still fails build.
   */
  public static final EnumProvisioning DEFAULT_PROVISIONING_STATE = EnumProvisioning.PROVISIONING_UNKNOWN;

  /**
   * Boxed to match the field type; build does not use it to fill a missing timeout.
   */
  public static final Integer DEFAULT_TIMEOUT_SECONDS = 0;

  /**
   * All three fields are required: build refuses nulls, and equals and hashCode dereference each
   * of them, so direct constructor callers must pass non-null values too.
   */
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
   * Convenience form with no unknown fields.
   */
  public ResponseConnect(EnumResultGeneric result, EnumProvisioning provisioning_state,
      Integer timeout_seconds) {
    this(result, provisioning_state, timeout_seconds, ByteString.EMPTY);
  }

  public ResponseConnect(EnumResultGeneric result, EnumProvisioning provisioning_state,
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
    // Copies unknown fields so a rebuilt reply re-encodes them unchanged.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ResponseConnect)) return false;
    ResponseConnect o = (ResponseConnect) other;
    // Unknown fields count toward equality, and timeout_seconds is compared as an Integer value,
    // not by reference.
    return unknownFields().equals(o.unknownFields())
        && result.equals(o.result)
        && provisioning_state.equals(o.provisioning_state)
        && timeout_seconds.equals(o.timeout_seconds);
  }

  @Override
  public int hashCode() {
    // Reuses the hash cached in the base class field, where 0 means not yet computed.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Mixes fields with multiplier 37; for example, an unknown-field hash of 0, a result hash of
      // 3 and a provisioning hash of 4 give (0 * 37 + 3) * 37 + 4 = 115 before the timeout is
      // folded in.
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
    builder.append(", result=").append(result);
    builder.append(", provisioning_state=").append(provisioning_state);
    builder.append(", timeout_seconds=").append(timeout_seconds);
    // Each part starts with ", ", so replacing the first two characters yields
    // ResponseConnect{result=..., provisioning_state=..., timeout_seconds=...}.
    return builder.replace(0, 2, "ResponseConnect{").append('}').toString();
  }

  private static final class ProtoAdapter_ResponseConnect extends ProtoAdapter<ResponseConnect> {
    ProtoAdapter_ResponseConnect() {
      super(FieldEncoding.LENGTH_DELIMITED, ResponseConnect.class);
    }

    @Override
    public int encodedSize(ResponseConnect value) {
      // Has to equal what encode writes; INT32 sizes a negative timeout as ten bytes, so a value
      // like -1 costs more than a small positive one.
      return EnumResultGeneric.ADAPTER.encodedSizeWithTag(1, value.result)
          + EnumProvisioning.ADAPTER.encodedSizeWithTag(2, value.provisioning_state)
          + ProtoAdapter.INT32.encodedSizeWithTag(3, value.timeout_seconds)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ResponseConnect value) throws IOException {
      EnumResultGeneric.ADAPTER.encodeWithTag(writer, 1, value.result);
      EnumProvisioning.ADAPTER.encodeWithTag(writer, 2, value.provisioning_state);
      ProtoAdapter.INT32.encodeWithTag(writer, 3, value.timeout_seconds);
      // Unknown fields are appended after the three known fields as already-encoded bytes.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ResponseConnect decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // Limits reading to this message's bytes, so nextTag reports -1 at its end.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.result(EnumResultGeneric.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An undefined enum number, such as 42, is kept as unknown field tag 1 with VARINT
              // 42; result then stays null unless a valid value also arrives, and build fails.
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
          case 3: {
            // Any varint decodes as an int32, so no enum-style fallback is needed; a repeated tag
            // 3 keeps the last value.
            builder.timeout_seconds(ProtoAdapter.INT32.decode(reader));
            break;
          }
          default: {
            // Other tags are read raw in their own wire encoding and kept for re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws when any of the three required fields is still null.
      return builder.build();
    }

    @Override
    public ResponseConnect redact(ResponseConnect value) {
      // Redaction only removes unknown fields; all three known fields are kept.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Accumulates values from decode or newBuilder; nothing is checked until build.
   */
  public static final class Builder extends Message.Builder<ResponseConnect, Builder> {
    public EnumResultGeneric result;

    public EnumProvisioning provisioning_state;

    public Integer timeout_seconds;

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
    public ResponseConnect build() {
      if (result == null
          || provisioning_state == null
          || timeout_seconds == null) {
        // Reports which of these fields are null, for example provisioning_state and
        // timeout_seconds when only result was set.
        throw Internal.missingRequiredFields(result, "result",
            provisioning_state, "provisioning_state",
            timeout_seconds, "timeout_seconds");
      }
      return new ResponseConnect(result, provisioning_state, timeout_seconds, super.buildUnknownFields());
    }
  }
}
