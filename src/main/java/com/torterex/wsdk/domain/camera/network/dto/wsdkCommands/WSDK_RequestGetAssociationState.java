/*
 * Holds one optional string, gopro_user_id, as field 1 of a protobuf message built on the Wire
 * runtime, which Android can also pass through a Parcel. The nested ProtoAdapter does all the byte
 * work. Its encodedSize and encode write field 1 only when it is non-null, followed by any unknown
 * fields kept from an earlier decode, and its decode fills a Builder and calls build. Instances
 * are changed only by copying: newBuilder copies the field and unknown bytes out, and
 * Builder.build makes a new message from them.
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

public final class WSDK_RequestGetAssociationState extends AndroidMessage<WSDK_RequestGetAssociationState, WSDK_RequestGetAssociationState.Builder> {
  private static final long serialVersionUID = 0L;

  /**
   * CREATOR is declared after this field and reads it during static initialisation, so this order
   * keeps the adapter non-null when newCreator runs.
   */
  public static final ProtoAdapter<WSDK_RequestGetAssociationState> ADAPTER = new ProtoAdapter_WSDK_RequestGetAssociationState();

  public static final Parcelable.Creator<WSDK_RequestGetAssociationState> CREATOR = newCreator(ADAPTER);

  /**
   * Neither the constructors nor the Builder substitute this constant, so an unset field stays
   * null and encode leaves it out.
   */
  public static final String DEFAULT_GOPRO_USER_ID = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String gopro_user_id;

  public WSDK_RequestGetAssociationState(String gopro_user_id) {
    this(gopro_user_id, ByteString.EMPTY);
  }

  public WSDK_RequestGetAssociationState(String gopro_user_id, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.gopro_user_id = gopro_user_id;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.gopro_user_id = gopro_user_id;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_RequestGetAssociationState)) return false;
    WSDK_RequestGetAssociationState o = (WSDK_RequestGetAssociationState) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(gopro_user_id, o.gopro_user_id);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed; a real
    // hash of 0 is simply recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (gopro_user_id != null ? gopro_user_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (gopro_user_id != null) builder.append(", gopro_user_id=").append(gopro_user_id);
    // Each present field is appended with a leading comma and space, and replace drops those first
    // two characters. For gopro_user_id "abc" this yields
    // WSDK_RequestGetAssociationState{gopro_user_id=abc}; with a null field it yields the name and
    // empty braces.
    return builder.replace(0, 2, "WSDK_RequestGetAssociationState{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<WSDK_RequestGetAssociationState, Builder> {
    public String gopro_user_id;

    public Builder() {
    }

    public Builder gopro_user_id(String gopro_user_id) {
      this.gopro_user_id = gopro_user_id;
      return this;
    }

    @Override
    public WSDK_RequestGetAssociationState build() {
      return new WSDK_RequestGetAssociationState(gopro_user_id, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_WSDK_RequestGetAssociationState extends ProtoAdapter<WSDK_RequestGetAssociationState> {
    ProtoAdapter_WSDK_RequestGetAssociationState() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestGetAssociationState.class);
    }

    @Override
    public int encodedSize(WSDK_RequestGetAssociationState value) {
      // This must equal the bytes encode writes. For "abc" that is one tag byte, one length byte
      // and three UTF-8 bytes, 5 in all, plus the unknown field bytes.
      return (value.gopro_user_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.gopro_user_id) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_RequestGetAssociationState value) throws IOException {
      if (value.gopro_user_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.gopro_user_id);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_RequestGetAssociationState decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag 1 overwrites the earlier value through the setter, so the last one in
          // the stream wins.
          case 1: builder.gopro_user_id(ProtoAdapter.STRING.decode(reader)); break;
          // Unrecognised tags are read in their own wire encoding and kept, so encode writes them
          // back after field 1.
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
    public WSDK_RequestGetAssociationState redact(WSDK_RequestGetAssociationState value) {
      // Only unknown fields are dropped; gopro_user_id is kept as is.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
