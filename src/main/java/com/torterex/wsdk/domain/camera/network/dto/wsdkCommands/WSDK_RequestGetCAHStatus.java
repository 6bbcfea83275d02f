/*
 * Carries two ordered lists of WSDK_EnumRegisterCAHStatus values, under tags 1 and 2, as a Wire
 * protobuf message that can also cross Android Parcels. The message holds immutable copies of the
 * lists, while newBuilder and Builder hand out mutable ones, so changes go through a Builder and
 * build. The nested adapter writes every element of each list under its tag, then any unknown
 * bytes. Its decode appends values to the Builder's lists in stream order, and it keeps enum
 * numbers it cannot map as unknown varint fields, so encoding again does not lose them.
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
import java.util.List;

import okio.ByteString;

public final class WSDK_RequestGetCAHStatus extends AndroidMessage<WSDK_RequestGetCAHStatus, WSDK_RequestGetCAHStatus.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<WSDK_RequestGetCAHStatus> ADAPTER = new ProtoAdapter_WSDK_RequestGetCAHStatus();

  public static final Parcelable.Creator<WSDK_RequestGetCAHStatus> CREATOR = newCreator(ADAPTER);

  /**
   * The constructor stores an immutable copy here, and equals, hashCode and toString call methods
   * on it without null checks; an empty list means no tag 1 values.
   */
  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumRegisterCAHStatus#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<WSDK_EnumRegisterCAHStatus> register_cah_status;

  @WireField(
      tag = 2,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumRegisterCAHStatus#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<WSDK_EnumRegisterCAHStatus> unregister_cah_status;

  public WSDK_RequestGetCAHStatus(List<WSDK_EnumRegisterCAHStatus> register_cah_status, List<WSDK_EnumRegisterCAHStatus> unregister_cah_status) {
    this(register_cah_status, unregister_cah_status, ByteString.EMPTY);
  }

  public WSDK_RequestGetCAHStatus(List<WSDK_EnumRegisterCAHStatus> register_cah_status, List<WSDK_EnumRegisterCAHStatus> unregister_cah_status, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // Copying here keeps the message unchanged if the caller later edits the list it passed in,
    // including a Builder's own list.
    this.register_cah_status = Internal.immutableCopyOf("register_cah_status", register_cah_status);
    this.unregister_cah_status = Internal.immutableCopyOf("unregister_cah_status", unregister_cah_status);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // These are mutable copies, so edits through the returned Builder never reach this message.
    builder.register_cah_status = Internal.copyOf("register_cah_status", register_cah_status);
    builder.unregister_cah_status = Internal.copyOf("unregister_cah_status", unregister_cah_status);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_RequestGetCAHStatus)) return false;
    WSDK_RequestGetCAHStatus o = (WSDK_RequestGetCAHStatus) other;
    return unknownFields().equals(o.unknownFields())
        && register_cah_status.equals(o.register_cah_status)
        && unregister_cah_status.equals(o.unregister_cah_status);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // List hash codes depend on element order, so the same values in a different order hash and
      // compare differently.
      result = result * 37 + register_cah_status.hashCode();
      result = result * 37 + unregister_cah_status.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Empty lists are left out, so an instance with values only in unregister_cah_status prints
    // WSDK_RequestGetCAHStatus{unregister_cah_status=[...]}.
    if (!register_cah_status.isEmpty()) builder.append(", register_cah_status=").append(register_cah_status);
    if (!unregister_cah_status.isEmpty()) builder.append(", unregister_cah_status=").append(unregister_cah_status);
    return builder.replace(0, 2, "WSDK_RequestGetCAHStatus{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<WSDK_RequestGetCAHStatus, Builder> {
    public List<WSDK_EnumRegisterCAHStatus> register_cah_status;

    public List<WSDK_EnumRegisterCAHStatus> unregister_cah_status;

    public Builder() {
      // The lists start empty and mutable so decode can append to them directly.
      register_cah_status = Internal.newMutableList();
      unregister_cah_status = Internal.newMutableList();
    }

    public Builder register_cah_status(List<WSDK_EnumRegisterCAHStatus> register_cah_status) {
      // This rejects null elements; the list is then stored without copying, so the caller's later
      // edits show up until build copies it.
      Internal.checkElementsNotNull(register_cah_status);
      this.register_cah_status = register_cah_status;
      return this;
    }

    public Builder unregister_cah_status(List<WSDK_EnumRegisterCAHStatus> unregister_cah_status) {
      Internal.checkElementsNotNull(unregister_cah_status);
      this.unregister_cah_status = unregister_cah_status;
      return this;
    }

    @Override
    public WSDK_RequestGetCAHStatus build() {
      return new WSDK_RequestGetCAHStatus(register_cah_status, unregister_cah_status, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_WSDK_RequestGetCAHStatus extends ProtoAdapter<WSDK_RequestGetCAHStatus> {
    ProtoAdapter_WSDK_RequestGetCAHStatus() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestGetCAHStatus.class);
    }

    @Override
    public int encodedSize(WSDK_RequestGetCAHStatus value) {
      // The sum covers both repeated fields, with each element counted alongside its own tag, plus
      // the unknown bytes; it must match what encode writes.
      return WSDK_EnumRegisterCAHStatus.ADAPTER.asRepeated().encodedSizeWithTag(1, value.register_cah_status)
          + WSDK_EnumRegisterCAHStatus.ADAPTER.asRepeated().encodedSizeWithTag(2, value.unregister_cah_status)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_RequestGetCAHStatus value) throws IOException {
      // Field 1 is written before field 2, then the unknown fields, in the same order encodedSize
      // counts them.
      WSDK_EnumRegisterCAHStatus.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.register_cah_status);
      WSDK_EnumRegisterCAHStatus.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.unregister_cah_status);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_RequestGetCAHStatus decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // Each tag 1 occurrence appends one value, so the order in the stream becomes the
            // order in the list.
            try {
              builder.register_cah_status.add(WSDK_EnumRegisterCAHStatus.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: {
            try {
              builder.unregister_cah_status.add(WSDK_EnumRegisterCAHStatus.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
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
    public WSDK_RequestGetCAHStatus redact(WSDK_RequestGetCAHStatus value) {
      // Only unknown fields are dropped, including unmapped enum numbers kept during decode; both
      // lists survive.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
