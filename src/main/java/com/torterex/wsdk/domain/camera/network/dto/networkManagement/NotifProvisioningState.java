/*
 * Holds a camera's provisioning state as a one-field protobuf message that Wire can encode, decode
 * and pass through an Android Parcel. Callers get instances from Builder.build(), which rejects a
 * missing provisioning_state. ADAPTER.decode reads tags into a Builder and finishes with that same
 * build(). ADAPTER also sizes and writes the message, keeping any undeclared tags in unknownFields
 * so they are written back out, and redact drops them.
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
 * NOTE: all fields in this message are REQUIRED
 */
public final class NotifProvisioningState extends AndroidMessage<NotifProvisioningState, NotifProvisioningState.Builder> {
  /**
   * Must stay above CREATOR: static fields initialise in textual order, so moving it below would
   * hand newCreator a null adapter.
   */
  public static final ProtoAdapter<NotifProvisioningState> ADAPTER = new ProtoAdapter_NotifProvisioningState();

  private static final long serialVersionUID = 0L;

  public static final Parcelable.Creator<NotifProvisioningState> CREATOR = newCreator(ADAPTER);

  /**
   * Published default only; neither build() nor decode fills it in, so an absent field makes
   * build() throw rather than fall back to PROVISIONING_UNKNOWN.
   */
  public static final EnumProvisioning DEFAULT_PROVISIONING_STATE = EnumProvisioning.PROVISIONING_UNKNOWN;

  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.networkManagement.EnumProvisioning#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final EnumProvisioning provisioning_state;

  public NotifProvisioningState(EnumProvisioning provisioning_state) {
    this(provisioning_state, ByteString.EMPTY);
  }

  public NotifProvisioningState(EnumProvisioning provisioning_state, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.provisioning_state = provisioning_state;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.provisioning_state = provisioning_state;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof NotifProvisioningState)) return false;
    NotifProvisioningState o = (NotifProvisioningState) other;
    // Dereferences provisioning_state without a null check, so it assumes the non-null value that
    // build() guarantees.
    return unknownFields().equals(o.unknownFields())
        && provisioning_state.equals(o.provisioning_state);
  }

  @Override
  public int hashCode() {
    // Caches the result in the inherited hashCode field and treats 0 as not yet computed; unknown
    // fields hashing to h give h * 37 + the enum's hash, and a result that is truly 0 is
    // recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + provisioning_state.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", provisioning_state=").append(provisioning_state);
    // Each field is appended with a leading ", ", and those first two characters are then swapped
    // for the class prefix, giving NotifProvisioningState{provisioning_state=...}.
    return builder.replace(0, 2, "NotifProvisioningState{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<NotifProvisioningState, Builder> {
    public EnumProvisioning provisioning_state;

    public Builder() {
    }

    public Builder provisioning_state(EnumProvisioning provisioning_state) {
      this.provisioning_state = provisioning_state;
      return this;
    }

    @Override
    public NotifProvisioningState build() {
      // This is the only null check on this path, and both direct Builder use and decode rely on
      // it.
      if (provisioning_state == null) {
        throw Internal.missingRequiredFields(provisioning_state, "provisioning_state");
      }
      return new NotifProvisioningState(provisioning_state, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_NotifProvisioningState extends ProtoAdapter<NotifProvisioningState> {
    ProtoAdapter_NotifProvisioningState() {
      super(FieldEncoding.LENGTH_DELIMITED, NotifProvisioningState.class);
    }

    @Override
    public int encodedSize(NotifProvisioningState value) {
      // Tag key plus the enum's varint, plus the raw size of preserved unknown fields; this must
      // match what encode writes byte for byte.
      return EnumProvisioning.ADAPTER.encodedSizeWithTag(1, value.provisioning_state)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, NotifProvisioningState value) throws IOException {
      EnumProvisioning.ADAPTER.encodeWithTag(writer, 1, value.provisioning_state);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public NotifProvisioningState decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // An enum number that EnumProvisioning does not recognise is stored as an unknown
            // varint under tag 1 instead of failing here. provisioning_state then stays null
            // unless an earlier tag 1 set it, so build() below throws.
            try {
              builder.provisioning_state(EnumProvisioning.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Any other tag is read raw with its own wire type and kept, so re-encoding reproduces
            // tags this class does not declare.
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
    public NotifProvisioningState redact(NotifProvisioningState value) {
      // Redaction here only strips unknown fields; provisioning_state is copied unchanged through
      // newBuilder().
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
