/*
 * Pairs an optional string gopro_user_id (tag 1) with an optional WSDK_EnumAssociationState (tag
 * 2) in a Wire protobuf message that Android can also parcel. The nested adapter writes each field
 * only when it is non-null, tag 1 before tag 2, then any retained unknown bytes. Its decode feeds
 * values to a Builder and keeps enum numbers it cannot map as unknown varint fields. Instances are
 * never mutated: newBuilder copies the fields and unknown bytes out, and Builder.build makes a new
 * instance.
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

public final class WSDK_RequestSetAssociationState extends AndroidMessage<WSDK_RequestSetAssociationState, WSDK_RequestSetAssociationState.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<WSDK_RequestSetAssociationState> ADAPTER = new ProtoAdapter_WSDK_RequestSetAssociationState();

  public static final Parcelable.Creator<WSDK_RequestSetAssociationState> CREATOR = newCreator(ADAPTER);

  /**
   * Neither this constant nor the one below is applied by the constructors or the Builder; a field
   * that was never set stays null and is not encoded.
   */
  public static final String DEFAULT_GOPRO_USER_ID = "";

  public static final WSDK_EnumAssociationState DEFAULT_ASSOCIATION_STATE = WSDK_EnumAssociationState.WSDK_ASSOCIATION_STATE_NOT_ASSOCIATED;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String gopro_user_id;

  @WireField(
      tag = 2,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumAssociationState#ADAPTER"
  )
  public final WSDK_EnumAssociationState association_state;

  /**
   * This form is for new messages that have no unknown bytes to carry.
   */
  public WSDK_RequestSetAssociationState(String gopro_user_id, WSDK_EnumAssociationState association_state) {
    this(gopro_user_id, association_state, ByteString.EMPTY);
  }

  public WSDK_RequestSetAssociationState(String gopro_user_id, WSDK_EnumAssociationState association_state, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.gopro_user_id = gopro_user_id;
    this.association_state = association_state;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.gopro_user_id = gopro_user_id;
    builder.association_state = association_state;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_RequestSetAssociationState)) return false;
    WSDK_RequestSetAssociationState o = (WSDK_RequestSetAssociationState) other;
    // Unknown fields are compared too, so two messages with equal declared fields but different
    // retained unknown bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(gopro_user_id, o.gopro_user_id)
        && Internal.equals(association_state, o.association_state);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 marking it as not yet computed;
    // each null field adds 0 after the multiply by 37.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (gopro_user_id != null ? gopro_user_id.hashCode() : 0);
      result = result * 37 + (association_state != null ? association_state.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (gopro_user_id != null) builder.append(", gopro_user_id=").append(gopro_user_id);
    if (association_state != null) builder.append(", association_state=").append(association_state);
    // Only non-null fields print. With association_state alone this gives
    // WSDK_RequestSetAssociationState{association_state=...}, because replace removes the leading
    // comma and space.
    return builder.replace(0, 2, "WSDK_RequestSetAssociationState{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<WSDK_RequestSetAssociationState, Builder> {
    public String gopro_user_id;

    public WSDK_EnumAssociationState association_state;

    public Builder() {
    }

    public Builder gopro_user_id(String gopro_user_id) {
      this.gopro_user_id = gopro_user_id;
      return this;
    }

    public Builder association_state(WSDK_EnumAssociationState association_state) {
      this.association_state = association_state;
      return this;
    }

    @Override
    public WSDK_RequestSetAssociationState build() {
      return new WSDK_RequestSetAssociationState(gopro_user_id, association_state, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_WSDK_RequestSetAssociationState extends ProtoAdapter<WSDK_RequestSetAssociationState> {
    ProtoAdapter_WSDK_RequestSetAssociationState() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestSetAssociationState.class);
    }

    @Override
    public int encodedSize(WSDK_RequestSetAssociationState value) {
      // Each non-null field costs its tag plus its payload. The sum must match encode exactly,
      // since a length-delimited encoding of this message relies on it.
      return (value.gopro_user_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.gopro_user_id) : 0)
          + (value.association_state != null ? WSDK_EnumAssociationState.ADAPTER.encodedSizeWithTag(2, value.association_state) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_RequestSetAssociationState value) throws IOException {
      if (value.gopro_user_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.gopro_user_id);
      // Tag 2 is written as the enum's number; a null state writes nothing.
      if (value.association_state != null) WSDK_EnumAssociationState.ADAPTER.encodeWithTag(writer, 2, value.association_state);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_RequestSetAssociationState decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A later tag 1 overwrites an earlier one, so the last value in the stream wins.
          case 1: builder.gopro_user_id(ProtoAdapter.STRING.decode(reader)); break;
          case 2: {
            try {
              builder.association_state(WSDK_EnumAssociationState.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Other tags are read in their own wire encoding and kept for re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // This closes the message opened by beginMessage, and the token pairs the two calls.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public WSDK_RequestSetAssociationState redact(WSDK_RequestSetAssociationState value) {
      // Only unknown bytes are dropped; both declared fields are kept.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
