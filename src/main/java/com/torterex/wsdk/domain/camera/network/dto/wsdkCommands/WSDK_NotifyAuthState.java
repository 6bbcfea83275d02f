/*
 * Holds one required auth state enum as a Wire protobuf message that can also be carried in an
 * Android Parcel. Bytes decode through ProtoAdapter_WSDK_NotifyAuthState, which fills a Builder
 * tag by tag and then calls build(), so a message that lacks tag 1 fails at that point. Encoding
 * writes tag 1 and then any preserved unknown bytes. newBuilder copies an instance back into a
 * Builder, and redact uses that copy to strip the unknown fields. Unrecognized tags and enum
 * numbers are kept as unknown fields, so re-encoding a decoded message still carries them.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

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

public final class WSDK_NotifyAuthState extends AndroidMessage<WSDK_NotifyAuthState, WSDK_NotifyAuthState.Builder> {
  public static final ProtoAdapter<WSDK_NotifyAuthState> ADAPTER = new ProtoAdapter_WSDK_NotifyAuthState();

  public static final Parcelable.Creator<WSDK_NotifyAuthState> CREATOR = AndroidMessage.newCreator(ADAPTER);

  private static final long serialVersionUID = 0L;

  /**
   * build() does not fall back to this constant, so a missing field still throws.
   */
  public static final WSDK_EnumAuthState DEFAULT_AUTH_STATE_REMOVE_THIS = WSDK_EnumAuthState.WSDK_AUTH_STATE_UNKNOWN;

  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumAuthState#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final WSDK_EnumAuthState auth_state_remove_this;

  public WSDK_NotifyAuthState(WSDK_EnumAuthState auth_state_remove_this) {
    this(auth_state_remove_this, ByteString.EMPTY);
  }

  public WSDK_NotifyAuthState(WSDK_EnumAuthState auth_state_remove_this, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.auth_state_remove_this = auth_state_remove_this;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.auth_state_remove_this = auth_state_remove_this;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_NotifyAuthState)) return false;
    WSDK_NotifyAuthState o = (WSDK_NotifyAuthState) other;
    return unknownFields().equals(o.unknownFields())
        && auth_state_remove_this.equals(o.auth_state_remove_this);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so a
    // computed hash of exactly 0 is recalculated on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + auth_state_remove_this.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", auth_state_remove_this=").append(auth_state_remove_this);
    // Replacing the leading comma and space with the class name yields, for example,
    // WSDK_NotifyAuthState{auth_state_remove_this=X} for a value X.
    return builder.replace(0, 2, "WSDK_NotifyAuthState{").append('}').toString();
  }

  private static final class ProtoAdapter_WSDK_NotifyAuthState extends ProtoAdapter<WSDK_NotifyAuthState> {
    ProtoAdapter_WSDK_NotifyAuthState() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_NotifyAuthState.class);
    }

    @Override
    public int encodedSize(WSDK_NotifyAuthState value) {
      // This must count the same fields that encode writes, because Wire uses this size as the
      // length prefix when the message is nested.
      return WSDK_EnumAuthState.ADAPTER.encodedSizeWithTag(1, value.auth_state_remove_this)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_NotifyAuthState value) throws IOException {
      WSDK_EnumAuthState.ADAPTER.encodeWithTag(writer, 1, value.auth_state_remove_this);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_NotifyAuthState decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bracket the loop so that reading stops at this message's
      // boundary instead of running into the enclosing data.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              // A repeated tag 1 overwrites the earlier value, so the last occurrence wins.
              builder.auth_state_remove_this(WSDK_EnumAuthState.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // A number the enum adapter does not know is kept as a varint unknown field. The
              // required field stays null, so build() then throws unless another tag 1 supplied a
              // known value.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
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
    public WSDK_NotifyAuthState redact(WSDK_NotifyAuthState value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<WSDK_NotifyAuthState, Builder> {
    public WSDK_EnumAuthState auth_state_remove_this;

    public Builder() {
    }

    public Builder auth_state_remove_this(WSDK_EnumAuthState auth_state_remove_this) {
      this.auth_state_remove_this = auth_state_remove_this;
      return this;
    }

    @Override
    public WSDK_NotifyAuthState build() {
      if (auth_state_remove_this == null) {
        throw Internal.missingRequiredFields(auth_state_remove_this, "auth_state_remove_this");
      }
      return new WSDK_NotifyAuthState(auth_state_remove_this, super.buildUnknownFields());
    }
  }
}
