/*
 * Holds a capabilities reply and converts it to and from protocol buffer bytes with the Wire
 * library. The reply has a required result code plus three lists of network commands, policies and
 * options. Decoding runs through the nested adapter, which fills a Builder tag by tag and then
 * calls build, the only step that checks the required result. Enum numbers these enums do not
 * define, and tags the message does not know, are kept as unknown fields. Encode writes them back
 * after the known fields, so a round trip keeps them. Instances are immutable, and newBuilder
 * gives a mutable copy for edits.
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
import java.util.List;

import okio.ByteString;

public final class ResponseCapabilities extends AndroidMessage<ResponseCapabilities, ResponseCapabilities.Builder> {
  /**
   * Must be declared before CREATOR, because static fields initialise in textual order and CREATOR
   * reads this value.
   */
  public static final ProtoAdapter<ResponseCapabilities> ADAPTER = new ProtoAdapter_ResponseCapabilities();

  /**
   * Rebuilds instances from an Android Parcel by decoding with ADAPTER.
   */
  public static final Parcelable.Creator<ResponseCapabilities> CREATOR = AndroidMessage.newCreator(ADAPTER);

  private static final long serialVersionUID = 0L;

  /**
   * A reference value only: the builder does not apply it, so a reply that lacks tag 1 still fails
   * in Builder.build.
   */
  public static final EnumResultGeneric DEFAULT_RESULT = EnumResultGeneric.RESULT_UNKNOWN;

  /**
   * Required on the wire: build throws if it is absent, and equals and hashCode dereference it, so
   * direct constructor callers must also pass a non-null value.
   */
  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final EnumResultGeneric result;

  /**
   * Each repeated list is an unmodifiable copy made in the constructor; it is empty when no known
   * value arrived, and toString then leaves it out.
   */
  @WireField(
      tag = 2,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.networkManagement.EnumNetworkCommand#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<EnumNetworkCommand> commands;

  @WireField(
      tag = 3,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.networkManagement.EnumNetworkPolicy#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<EnumNetworkPolicy> polices;

  @WireField(
      tag = 4,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.networkManagement.EnumNetworkOption#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<EnumNetworkOption> options;

  /**
   * Convenience form with no unknown fields.
   */
  public ResponseCapabilities(EnumResultGeneric result, List<EnumNetworkCommand> commands,
      List<EnumNetworkPolicy> polices, List<EnumNetworkOption> options) {
    this(result, commands, polices, options, ByteString.EMPTY);
  }

  public ResponseCapabilities(EnumResultGeneric result, List<EnumNetworkCommand> commands,
      List<EnumNetworkPolicy> polices, List<EnumNetworkOption> options, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.result = result;
    // Immutable copies detach the message from the caller's or builder's lists, so later edits to
    // those lists cannot change this instance or its cached hash.
    this.commands = Internal.immutableCopyOf("commands", commands);
    this.polices = Internal.immutableCopyOf("polices", polices);
    this.options = Internal.immutableCopyOf("options", options);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.result = result;
    // Mutable copies, so adding to the builder's lists leaves this message untouched.
    builder.commands = Internal.copyOf("commands", commands);
    builder.polices = Internal.copyOf("polices", polices);
    builder.options = Internal.copyOf("options", options);
    // Carries unknown fields over so a rebuilt message still re-encodes them.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ResponseCapabilities)) return false;
    ResponseCapabilities o = (ResponseCapabilities) other;
    // Unknown fields take part in equality, so two replies with the same known values but
    // different unrecognised data are not equal.
    return unknownFields().equals(o.unknownFields())
        && result.equals(o.result)
        && commands.equals(o.commands)
        && polices.equals(o.polices)
        && options.equals(o.options);
  }

  @Override
  public int hashCode() {
    // hashCode is a cache field inherited from the message base class, where 0 means not yet
    // computed; a hash that really comes out as 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Folds each field in with multiplier 37; for example, an unknown-field hash of 5 and a
      // result hash of 2 give 5 * 37 + 2 = 187 before the lists are added.
      result = result * 37 + this.result.hashCode();
      result = result * 37 + commands.hashCode();
      result = result * 37 + polices.hashCode();
      result = result * 37 + options.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", result=").append(result);
    if (!commands.isEmpty()) builder.append(", commands=").append(commands);
    if (!polices.isEmpty()) builder.append(", polices=").append(polices);
    if (!options.isEmpty()) builder.append(", options=").append(options);
    // Every part starts with ", ", so the first two characters are swapped for the class prefix;
    // with result R and one command C this gives ResponseCapabilities{result=R, commands=[C]}.
    return builder.replace(0, 2, "ResponseCapabilities{").append('}').toString();
  }

  private static final class ProtoAdapter_ResponseCapabilities extends ProtoAdapter<ResponseCapabilities> {
    ProtoAdapter_ResponseCapabilities() {
      // LENGTH_DELIMITED because the message travels as a length-prefixed byte block when nested
      // in another message.
      super(FieldEncoding.LENGTH_DELIMITED, ResponseCapabilities.class);
    }

    @Override
    public int encodedSize(ResponseCapabilities value) {
      // Must add up to exactly what encode writes, since writers use it for length prefixes; each
      // repeated adapter counts one tagged entry per element and nothing for an empty list.
      return EnumResultGeneric.ADAPTER.encodedSizeWithTag(1, value.result)
          + EnumNetworkCommand.ADAPTER.asRepeated().encodedSizeWithTag(2, value.commands)
          + EnumNetworkPolicy.ADAPTER.asRepeated().encodedSizeWithTag(3, value.polices)
          + EnumNetworkOption.ADAPTER.asRepeated().encodedSizeWithTag(4, value.options)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ResponseCapabilities value) throws IOException {
      EnumResultGeneric.ADAPTER.encodeWithTag(writer, 1, value.result);
      EnumNetworkCommand.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.commands);
      EnumNetworkPolicy.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.polices);
      EnumNetworkOption.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.options);
      // Unknown fields go last, as already-encoded bytes, so unrecognised data from a received
      // message is passed on unchanged.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ResponseCapabilities decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bracket this message's bytes, so nextTag returns -1 at the end
      // of this message rather than at the end of the stream.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              // A repeated tag 1 overwrites the earlier value, so the last one read wins.
              builder.result(EnumResultGeneric.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An enum number this enum does not define, for example 99, is stored as unknown
              // field tag 1 with VARINT 99 instead of failing the whole decode.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: {
            try {
              // Each occurrence appends one element, so the lists keep wire order and duplicates.
              builder.commands.add(EnumNetworkCommand.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 3: {
            try {
              builder.polices.add(EnumNetworkPolicy.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 4: {
            try {
              builder.options.add(EnumNetworkOption.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Tags outside 1 to 4 are read raw in their own wire encoding and kept as unknown
            // fields for re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws if tag 1 never arrived or held only an undefined enum number, since result stays
      // null in both cases.
      return builder.build();
    }

    @Override
    public ResponseCapabilities redact(ResponseCapabilities value) {
      // Only unknown fields are dropped; the known fields are kept as they are.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Collects field values, usually from decode or newBuilder, and validates them only in build.
   */
  public static final class Builder extends Message.Builder<ResponseCapabilities, Builder> {
    public EnumResultGeneric result;

    public List<EnumNetworkCommand> commands;

    public List<EnumNetworkPolicy> polices;

    public List<EnumNetworkOption> options;

    /**
     * Lists start empty and mutable so decode can append to them directly.
     */
    public Builder() {
      commands = Internal.newMutableList();
      polices = Internal.newMutableList();
      options = Internal.newMutableList();
    }

    public Builder result(EnumResultGeneric result) {
      this.result = result;
      return this;
    }

    public Builder commands(List<EnumNetworkCommand> commands) {
      // Rejects lists with null elements; the given list itself is kept, not copied, until build
      // copies it.
      Internal.checkElementsNotNull(commands);
      this.commands = commands;
      return this;
    }

    public Builder polices(List<EnumNetworkPolicy> polices) {
      Internal.checkElementsNotNull(polices);
      this.polices = polices;
      return this;
    }

    public Builder options(List<EnumNetworkOption> options) {
      Internal.checkElementsNotNull(options);
      this.options = options;
      return this;
    }

    @Override
    public ResponseCapabilities build() {
      if (result == null) {
        // The lists may be empty, so result is the only field checked.
        throw Internal.missingRequiredFields(result, "result");
      }
      return new ResponseCapabilities(result, commands, polices, options, super.buildUnknownFields());
    }
  }
}
