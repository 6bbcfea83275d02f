/*
 * Holds one status notification as a protobuf message with fifteen optional fields, tagged 1 to
 * 15: a state, category, sub and error enum for each of the device_mgr, wom and caha groups, then
 * two booleans and an auth-state enum. Callers fill a mutable Builder, and build() hands its
 * fields plus any collected unknown bytes to the full constructor, which yields an immutable
 * instance. The nested adapter turns instances into wire bytes and back. Decoding routes each tag
 * into a fresh Builder, and wire values it cannot map are kept as unknown fields. CREATOR reuses
 * the same adapter so the message can cross Android Parcels, and equals and hashCode both include
 * the unknown bytes.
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

public final class WSDK_NotifyCAHStatus extends AndroidMessage<WSDK_NotifyCAHStatus, WSDK_NotifyCAHStatus.Builder> {
  /**
   * Single codec for this type; the constructor passes it to the superclass and CREATOR wraps it.
   * Static fields initialise in textual order, so ADAPTER must stay declared above CREATOR, or
   * newCreator would receive null.
   */
  public static final ProtoAdapter<WSDK_NotifyCAHStatus> ADAPTER = new ProtoAdapter_WSDK_NotifyCAHStatus();

  /**
   * Parcelable factory required by Android; parcel contents are produced and read through
   * ADAPTER's protobuf encoding rather than field-by-field writes.
   */
  public static final Parcelable.Creator<WSDK_NotifyCAHStatus> CREATOR = AndroidMessage.newCreator(ADAPTER);

  private static final long serialVersionUID = 0L;

  /**
   * Default constants for each field. Nothing in this class substitutes them for null: an absent
   * field decodes to null, and encode skips null, so these values matter only to callers that read
   * them explicitly.
   */
  public static final WSDK_EnumDeviceMgrState DEFAULT_DEVICE_MGR_STATE = WSDK_EnumDeviceMgrState.WSDK_DEVICE_MGR_STATE_INACTIVE;

  public static final WSDK_EnumDeviceMgrCat DEFAULT_DEVICE_MGR_CAT = WSDK_EnumDeviceMgrCat.WSDK_DEVICE_MGR_CAT_0;

  public static final WSDK_EnumDeviceMgrSub DEFAULT_DEVICE_MGR_SUB = WSDK_EnumDeviceMgrSub.WSDK_DEVICE_MGR_SUB_0;

  public static final WSDK_EnumDeviceMgrErr DEFAULT_DEVICE_MGR_ERR = WSDK_EnumDeviceMgrErr.WSDK_DEVICE_MGR_ERR_0;

  public static final WSDK_EnumWOMState DEFAULT_WOM_STATE = WSDK_EnumWOMState.WSDK_WOM_STATE_INACTIVE;

  public static final WSDK_EnumWOMCat DEFAULT_WOM_CAT = WSDK_EnumWOMCat.WSDK_WOM_CAT_0;

  public static final WSDK_EnumWOMSub DEFAULT_WOM_SUB = WSDK_EnumWOMSub.WSDK_WOM_SUB_0;

  public static final WSDK_EnumWOMErr DEFAULT_WOM_ERR = WSDK_EnumWOMErr.WSDK_WOM_ERR_0;

  public static final WSDK_EnumCAHAState DEFAULT_CAHA_STATE = WSDK_EnumCAHAState.WSDK_CAHA_STATE_INACTIVE;

  public static final WSDK_EnumCAHACat DEFAULT_CAHA_CAT = WSDK_EnumCAHACat.WSDK_CAHA_CAT_0;

  public static final WSDK_EnumCAHASub DEFAULT_CAHA_SUB = WSDK_EnumCAHASub.WSDK_CAHA_SUB_0;

  public static final WSDK_EnumCAHAErr DEFAULT_CAHA_ERR = WSDK_EnumCAHAErr.WSDK_CAHA_ERR_0;

  /**
   * Boxed Boolean defaults, matching the nullable Boolean field type used for tags 13 and 14.
   */
  public static final Boolean DEFAULT_CAH_ACTIVE = false;

  public static final Boolean DEFAULT_CAH_FEATURE_ENABLE = false;

  public static final WSDK_EnumAuthState DEFAULT_CAH_AUTH_STATE = WSDK_EnumAuthState.WSDK_AUTH_STATE_UNKNOWN;

  /**
   * The tag number, not the field name or position, identifies the value on the wire. Changing a
   * tag makes previously encoded bytes decode into a different field or into unknown fields. A
   * null field means "not present" and is never written.
   */
  @WireField(
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumDeviceMgrState#ADAPTER",
      tag = 1
  )
  public final WSDK_EnumDeviceMgrState device_mgr_state;

  @WireField(
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumDeviceMgrCat#ADAPTER",
      tag = 2
  )
  public final WSDK_EnumDeviceMgrCat device_mgr_cat;

  @WireField(
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumDeviceMgrSub#ADAPTER",
      tag = 3
  )
  public final WSDK_EnumDeviceMgrSub device_mgr_sub;

  @WireField(
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumDeviceMgrErr#ADAPTER",
      tag = 4
  )
  public final WSDK_EnumDeviceMgrErr device_mgr_err;

  @WireField(
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumWOMState#ADAPTER",
      tag = 5
  )
  public final WSDK_EnumWOMState wom_state;

  @WireField(
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumWOMCat#ADAPTER",
      tag = 6
  )
  public final WSDK_EnumWOMCat wom_cat;

  @WireField(
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumWOMSub#ADAPTER",
      tag = 7
  )
  public final WSDK_EnumWOMSub wom_sub;

  @WireField(
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumWOMErr#ADAPTER",
      tag = 8
  )
  public final WSDK_EnumWOMErr wom_err;

  @WireField(
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumCAHAState#ADAPTER",
      tag = 9
  )
  public final WSDK_EnumCAHAState caha_state;

  @WireField(
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumCAHACat#ADAPTER",
      tag = 10
  )
  public final WSDK_EnumCAHACat caha_cat;

  @WireField(
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumCAHASub#ADAPTER",
      tag = 11
  )
  public final WSDK_EnumCAHASub caha_sub;

  @WireField(
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumCAHAErr#ADAPTER",
      tag = 12
  )
  public final WSDK_EnumCAHAErr caha_err;

  /**
   * Uses Wire's built-in BOOL adapter, encoded as a varint. Unlike the enum fields, decoding it
   * has no lookup step that can fail.
   */
  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      tag = 13
  )
  public final Boolean cah_active;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      tag = 14
  )
  public final Boolean cah_feature_enable;

  /**
   * Highest tag in the message; tags 1 to 15 all fit a one-byte protobuf key, because 15 shifted
   * left by three plus wire type 0 is 120, which is below 128.
   */
  @WireField(
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumAuthState#ADAPTER",
      tag = 15
  )
  public final WSDK_EnumAuthState cah_auth_state;

  /**
   * Convenience constructor for callers with no unknown data; it delegates with ByteString.EMPTY
   * so every instance goes through the full constructor.
   */
  public WSDK_NotifyCAHStatus(WSDK_EnumDeviceMgrState device_mgr_state,
      WSDK_EnumDeviceMgrCat device_mgr_cat, WSDK_EnumDeviceMgrSub device_mgr_sub,
      WSDK_EnumDeviceMgrErr device_mgr_err, WSDK_EnumWOMState wom_state, WSDK_EnumWOMCat wom_cat,
      WSDK_EnumWOMSub wom_sub, WSDK_EnumWOMErr wom_err, WSDK_EnumCAHAState caha_state,
      WSDK_EnumCAHACat caha_cat, WSDK_EnumCAHASub caha_sub, WSDK_EnumCAHAErr caha_err,
      Boolean cah_active, Boolean cah_feature_enable, WSDK_EnumAuthState cah_auth_state) {
    this(device_mgr_state, device_mgr_cat, device_mgr_sub, device_mgr_err, wom_state, wom_cat, wom_sub, wom_err, caha_state, caha_cat, caha_sub, caha_err, cah_active, cah_feature_enable, cah_auth_state, ByteString.EMPTY);
  }

  public WSDK_NotifyCAHStatus(WSDK_EnumDeviceMgrState device_mgr_state,
      WSDK_EnumDeviceMgrCat device_mgr_cat, WSDK_EnumDeviceMgrSub device_mgr_sub,
      WSDK_EnumDeviceMgrErr device_mgr_err, WSDK_EnumWOMState wom_state, WSDK_EnumWOMCat wom_cat,
      WSDK_EnumWOMSub wom_sub, WSDK_EnumWOMErr wom_err, WSDK_EnumCAHAState caha_state,
      WSDK_EnumCAHACat caha_cat, WSDK_EnumCAHASub caha_sub, WSDK_EnumCAHAErr caha_err,
      Boolean cah_active, Boolean cah_feature_enable, WSDK_EnumAuthState cah_auth_state,
      ByteString unknownFields) {
    // Superclass keeps the adapter and the unknown bytes. No argument is checked, so any
    // combination of nulls is a valid message.
    super(ADAPTER, unknownFields);
    this.device_mgr_state = device_mgr_state;
    this.device_mgr_cat = device_mgr_cat;
    this.device_mgr_sub = device_mgr_sub;
    this.device_mgr_err = device_mgr_err;
    this.wom_state = wom_state;
    this.wom_cat = wom_cat;
    this.wom_sub = wom_sub;
    this.wom_err = wom_err;
    this.caha_state = caha_state;
    this.caha_cat = caha_cat;
    this.caha_sub = caha_sub;
    this.caha_err = caha_err;
    this.cah_active = cah_active;
    this.cah_feature_enable = cah_feature_enable;
    this.cah_auth_state = cah_auth_state;
  }

  /**
   * Copies every field into a new Builder so a caller can change a few values and rebuild without
   * touching this immutable instance.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.device_mgr_state = device_mgr_state;
    builder.device_mgr_cat = device_mgr_cat;
    builder.device_mgr_sub = device_mgr_sub;
    builder.device_mgr_err = device_mgr_err;
    builder.wom_state = wom_state;
    builder.wom_cat = wom_cat;
    builder.wom_sub = wom_sub;
    builder.wom_err = wom_err;
    builder.caha_state = caha_state;
    builder.caha_cat = caha_cat;
    builder.caha_sub = caha_sub;
    builder.caha_err = caha_err;
    builder.cah_active = cah_active;
    builder.cah_feature_enable = cah_feature_enable;
    builder.cah_auth_state = cah_auth_state;
    // Carries the unrecognised bytes across, so a modify-and-rebuild round trip still re-emits
    // data this class could not interpret.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Equality needs the same class, the same unknown bytes and pairwise-equal fields.
   * Internal.equals treats two nulls as equal, so two instances that both lack a field still
   * match. Two messages with identical known fields but different unknown bytes compare unequal.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_NotifyCAHStatus)) return false;
    WSDK_NotifyCAHStatus o = (WSDK_NotifyCAHStatus) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(device_mgr_state, o.device_mgr_state)
        && Internal.equals(device_mgr_cat, o.device_mgr_cat)
        && Internal.equals(device_mgr_sub, o.device_mgr_sub)
        && Internal.equals(device_mgr_err, o.device_mgr_err)
        && Internal.equals(wom_state, o.wom_state)
        && Internal.equals(wom_cat, o.wom_cat)
        && Internal.equals(wom_sub, o.wom_sub)
        && Internal.equals(wom_err, o.wom_err)
        && Internal.equals(caha_state, o.caha_state)
        && Internal.equals(caha_cat, o.caha_cat)
        && Internal.equals(caha_sub, o.caha_sub)
        && Internal.equals(caha_err, o.caha_err)
        && Internal.equals(cah_active, o.cah_active)
        && Internal.equals(cah_feature_enable, o.cah_feature_enable)
        && Internal.equals(cah_auth_state, o.cah_auth_state);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, and zero means "not yet computed". A message
    // whose hash genuinely works out to zero is recomputed on every call, which gives the same
    // answer, just without caching.
    int result = hashCode;
    if (result == 0) {
      // Start from the unknown bytes' hash, then for each field multiply by 37 and add its hash
      // (zero for null), with int overflow wrapping. If the unknown hash is u and only cah_active
      // is true, the result is u·37^15 + 1231·37² = u·37^15 + 1,685,239, since Boolean.TRUE hashes
      // to 1231.
      result = unknownFields().hashCode();
      result = result * 37 + (device_mgr_state != null ? device_mgr_state.hashCode() : 0);
      result = result * 37 + (device_mgr_cat != null ? device_mgr_cat.hashCode() : 0);
      result = result * 37 + (device_mgr_sub != null ? device_mgr_sub.hashCode() : 0);
      result = result * 37 + (device_mgr_err != null ? device_mgr_err.hashCode() : 0);
      result = result * 37 + (wom_state != null ? wom_state.hashCode() : 0);
      result = result * 37 + (wom_cat != null ? wom_cat.hashCode() : 0);
      result = result * 37 + (wom_sub != null ? wom_sub.hashCode() : 0);
      result = result * 37 + (wom_err != null ? wom_err.hashCode() : 0);
      result = result * 37 + (caha_state != null ? caha_state.hashCode() : 0);
      result = result * 37 + (caha_cat != null ? caha_cat.hashCode() : 0);
      result = result * 37 + (caha_sub != null ? caha_sub.hashCode() : 0);
      result = result * 37 + (caha_err != null ? caha_err.hashCode() : 0);
      result = result * 37 + (cah_active != null ? cah_active.hashCode() : 0);
      result = result * 37 + (cah_feature_enable != null ? cah_feature_enable.hashCode() : 0);
      result = result * 37 + (cah_auth_state != null ? cah_auth_state.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Lists only non-null fields, each prefixed with ", ". The closing replace turns the first two
   * characters into the class name and a brace.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (device_mgr_state != null) builder.append(", device_mgr_state=").append(device_mgr_state);
    if (device_mgr_cat != null) builder.append(", device_mgr_cat=").append(device_mgr_cat);
    if (device_mgr_sub != null) builder.append(", device_mgr_sub=").append(device_mgr_sub);
    if (device_mgr_err != null) builder.append(", device_mgr_err=").append(device_mgr_err);
    if (wom_state != null) builder.append(", wom_state=").append(wom_state);
    if (wom_cat != null) builder.append(", wom_cat=").append(wom_cat);
    if (wom_sub != null) builder.append(", wom_sub=").append(wom_sub);
    if (wom_err != null) builder.append(", wom_err=").append(wom_err);
    if (caha_state != null) builder.append(", caha_state=").append(caha_state);
    if (caha_cat != null) builder.append(", caha_cat=").append(caha_cat);
    if (caha_sub != null) builder.append(", caha_sub=").append(caha_sub);
    if (caha_err != null) builder.append(", caha_err=").append(caha_err);
    if (cah_active != null) builder.append(", cah_active=").append(cah_active);
    if (cah_feature_enable != null) builder.append(", cah_feature_enable=").append(cah_feature_enable);
    if (cah_auth_state != null) builder.append(", cah_auth_state=").append(cah_auth_state);
    // With only cah_active set to true, the buffer ", cah_active=true" becomes
    // "WSDK_NotifyCAHStatus{cah_active=true}". With every field null the buffer is empty, and
    // StringBuilder.replace clamps its end to the length, giving "WSDK_NotifyCAHStatus{}".
    return builder.replace(0, 2, "WSDK_NotifyCAHStatus{").append('}').toString();
  }

  /**
   * Codec behind ADAPTER. Its encodedSize and encode must agree byte for byte, and decode must
   * accept every tag that encode writes.
   */
  private static final class ProtoAdapter_WSDK_NotifyCAHStatus extends ProtoAdapter<WSDK_NotifyCAHStatus> {
    ProtoAdapter_WSDK_NotifyCAHStatus() {
      // LENGTH_DELIMITED lets this message be embedded as a length-prefixed field inside another
      // message.
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_NotifyCAHStatus.class);
    }

    @Override
    public int encodedSize(WSDK_NotifyCAHStatus value) {
      // Sums the tagged size of each non-null field, skipping exactly the fields encode skips,
      // then adds the raw unknown byte count. For example, a message holding only cah_active=true
      // measures 2 bytes: a one-byte key plus a one-byte varint.
      return (value.device_mgr_state != null ? WSDK_EnumDeviceMgrState.ADAPTER.encodedSizeWithTag(1, value.device_mgr_state) : 0)
          + (value.device_mgr_cat != null ? WSDK_EnumDeviceMgrCat.ADAPTER.encodedSizeWithTag(2, value.device_mgr_cat) : 0)
          + (value.device_mgr_sub != null ? WSDK_EnumDeviceMgrSub.ADAPTER.encodedSizeWithTag(3, value.device_mgr_sub) : 0)
          + (value.device_mgr_err != null ? WSDK_EnumDeviceMgrErr.ADAPTER.encodedSizeWithTag(4, value.device_mgr_err) : 0)
          + (value.wom_state != null ? WSDK_EnumWOMState.ADAPTER.encodedSizeWithTag(5, value.wom_state) : 0)
          + (value.wom_cat != null ? WSDK_EnumWOMCat.ADAPTER.encodedSizeWithTag(6, value.wom_cat) : 0)
          + (value.wom_sub != null ? WSDK_EnumWOMSub.ADAPTER.encodedSizeWithTag(7, value.wom_sub) : 0)
          + (value.wom_err != null ? WSDK_EnumWOMErr.ADAPTER.encodedSizeWithTag(8, value.wom_err) : 0)
          + (value.caha_state != null ? WSDK_EnumCAHAState.ADAPTER.encodedSizeWithTag(9, value.caha_state) : 0)
          + (value.caha_cat != null ? WSDK_EnumCAHACat.ADAPTER.encodedSizeWithTag(10, value.caha_cat) : 0)
          + (value.caha_sub != null ? WSDK_EnumCAHASub.ADAPTER.encodedSizeWithTag(11, value.caha_sub) : 0)
          + (value.caha_err != null ? WSDK_EnumCAHAErr.ADAPTER.encodedSizeWithTag(12, value.caha_err) : 0)
          + (value.cah_active != null ? ProtoAdapter.BOOL.encodedSizeWithTag(13, value.cah_active) : 0)
          + (value.cah_feature_enable != null ? ProtoAdapter.BOOL.encodedSizeWithTag(14, value.cah_feature_enable) : 0)
          + (value.cah_auth_state != null ? WSDK_EnumAuthState.ADAPTER.encodedSizeWithTag(15, value.cah_auth_state) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_NotifyCAHStatus value) throws IOException {
      // Writes present fields in ascending tag order, each with its own tag. Null fields produce
      // no bytes, so an all-null message with no unknown data encodes to zero bytes.
      if (value.device_mgr_state != null) WSDK_EnumDeviceMgrState.ADAPTER.encodeWithTag(writer, 1, value.device_mgr_state);
      if (value.device_mgr_cat != null) WSDK_EnumDeviceMgrCat.ADAPTER.encodeWithTag(writer, 2, value.device_mgr_cat);
      if (value.device_mgr_sub != null) WSDK_EnumDeviceMgrSub.ADAPTER.encodeWithTag(writer, 3, value.device_mgr_sub);
      if (value.device_mgr_err != null) WSDK_EnumDeviceMgrErr.ADAPTER.encodeWithTag(writer, 4, value.device_mgr_err);
      if (value.wom_state != null) WSDK_EnumWOMState.ADAPTER.encodeWithTag(writer, 5, value.wom_state);
      if (value.wom_cat != null) WSDK_EnumWOMCat.ADAPTER.encodeWithTag(writer, 6, value.wom_cat);
      if (value.wom_sub != null) WSDK_EnumWOMSub.ADAPTER.encodeWithTag(writer, 7, value.wom_sub);
      if (value.wom_err != null) WSDK_EnumWOMErr.ADAPTER.encodeWithTag(writer, 8, value.wom_err);
      if (value.caha_state != null) WSDK_EnumCAHAState.ADAPTER.encodeWithTag(writer, 9, value.caha_state);
      if (value.caha_cat != null) WSDK_EnumCAHACat.ADAPTER.encodeWithTag(writer, 10, value.caha_cat);
      if (value.caha_sub != null) WSDK_EnumCAHASub.ADAPTER.encodeWithTag(writer, 11, value.caha_sub);
      if (value.caha_err != null) WSDK_EnumCAHAErr.ADAPTER.encodeWithTag(writer, 12, value.caha_err);
      if (value.cah_active != null) ProtoAdapter.BOOL.encodeWithTag(writer, 13, value.cah_active);
      if (value.cah_feature_enable != null) ProtoAdapter.BOOL.encodeWithTag(writer, 14, value.cah_feature_enable);
      if (value.cah_auth_state != null) WSDK_EnumAuthState.ADAPTER.encodeWithTag(writer, 15, value.cah_auth_state);
      // Unknown bytes are appended verbatim after all known fields. They were already encoded with
      // their own tags, so they need no further framing.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_NotifyCAHStatus decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage marks this message's boundary and must be handed back to
      // endMessage once the loop ends.
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes, which ends the loop. Each known tag
      // simply calls its setter, so if a tag repeats, the last occurrence wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // An enum number that the enum type does not define raises
            // EnumConstantNotFoundException instead of failing the whole decode. The field then
            // stays null, and the raw number is kept as an unknown VARINT under the same tag. For
            // example, value 99 on tag 1 leaves device_mgr_state null and stores (1, VARINT, 99),
            // which encode later writes back out.
            try {
              builder.device_mgr_state(WSDK_EnumDeviceMgrState.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: {
            try {
              builder.device_mgr_cat(WSDK_EnumDeviceMgrCat.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 3: {
            try {
              builder.device_mgr_sub(WSDK_EnumDeviceMgrSub.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 4: {
            try {
              builder.device_mgr_err(WSDK_EnumDeviceMgrErr.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 5: {
            try {
              builder.wom_state(WSDK_EnumWOMState.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 6: {
            try {
              builder.wom_cat(WSDK_EnumWOMCat.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 7: {
            try {
              builder.wom_sub(WSDK_EnumWOMSub.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 8: {
            try {
              builder.wom_err(WSDK_EnumWOMErr.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 9: {
            try {
              builder.caha_state(WSDK_EnumCAHAState.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 10: {
            try {
              builder.caha_cat(WSDK_EnumCAHACat.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 11: {
            try {
              builder.caha_sub(WSDK_EnumCAHASub.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 12: {
            try {
              builder.caha_err(WSDK_EnumCAHAErr.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          // Boolean tags need no try block, because BOOL decoding has no table of allowed
          // constants to miss.
          case 13: builder.cah_active(ProtoAdapter.BOOL.decode(reader)); break;
          case 14: builder.cah_feature_enable(ProtoAdapter.BOOL.decode(reader)); break;
          case 15: {
            try {
              builder.cah_auth_state(WSDK_EnumAuthState.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          // For a tag this class does not know, the wire type is peeked and its raw adapter reads
          // the value. The value is kept as an unknown field so re-encoding preserves it, and the
          // read also moves the reader past those bytes.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closes the message started by beginMessage, using the same token.
      reader.endMessage(token);
      // Fields that never appeared are still null in the builder, so they remain null here and are
      // not replaced by the DEFAULT_ constants.
      return builder.build();
    }

    /**
     * Redaction here only strips unknown fields. No field in this message is marked redacted, so
     * every known value survives.
     */
    @Override
    public WSDK_NotifyCAHStatus redact(WSDK_NotifyCAHStatus value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Mutable accumulator for one message. Its public fields start null, meaning "absent", and can
   * be set directly or through the chaining setters, which do no validation. build() copies the
   * current values into a new immutable instance.
   */
  public static final class Builder extends Message.Builder<WSDK_NotifyCAHStatus, Builder> {
    public WSDK_EnumDeviceMgrState device_mgr_state;

    public WSDK_EnumDeviceMgrCat device_mgr_cat;

    public WSDK_EnumDeviceMgrSub device_mgr_sub;

    public WSDK_EnumDeviceMgrErr device_mgr_err;

    public WSDK_EnumWOMState wom_state;

    public WSDK_EnumWOMCat wom_cat;

    public WSDK_EnumWOMSub wom_sub;

    public WSDK_EnumWOMErr wom_err;

    public WSDK_EnumCAHAState caha_state;

    public WSDK_EnumCAHACat caha_cat;

    public WSDK_EnumCAHASub caha_sub;

    public WSDK_EnumCAHAErr caha_err;

    public Boolean cah_active;

    public Boolean cah_feature_enable;

    public WSDK_EnumAuthState cah_auth_state;

    /**
     * Leaves every field null, so building immediately gives a message with nothing present, which
     * encodes to no bytes.
     */
    public Builder() {
    }

    /**
     * Each setter assigns one field, accepting null to clear it, and returns this so calls can be
     * chained. decode uses these same setters, so a later call overrides an earlier one.
     */
    public Builder device_mgr_state(WSDK_EnumDeviceMgrState device_mgr_state) {
      this.device_mgr_state = device_mgr_state;
      return this;
    }

    public Builder device_mgr_cat(WSDK_EnumDeviceMgrCat device_mgr_cat) {
      this.device_mgr_cat = device_mgr_cat;
      return this;
    }

    public Builder device_mgr_sub(WSDK_EnumDeviceMgrSub device_mgr_sub) {
      this.device_mgr_sub = device_mgr_sub;
      return this;
    }

    public Builder device_mgr_err(WSDK_EnumDeviceMgrErr device_mgr_err) {
      this.device_mgr_err = device_mgr_err;
      return this;
    }

    public Builder wom_state(WSDK_EnumWOMState wom_state) {
      this.wom_state = wom_state;
      return this;
    }

    public Builder wom_cat(WSDK_EnumWOMCat wom_cat) {
      this.wom_cat = wom_cat;
      return this;
    }

    public Builder wom_sub(WSDK_EnumWOMSub wom_sub) {
      this.wom_sub = wom_sub;
      return this;
    }

    public Builder wom_err(WSDK_EnumWOMErr wom_err) {
      this.wom_err = wom_err;
      return this;
    }

    public Builder caha_state(WSDK_EnumCAHAState caha_state) {
      this.caha_state = caha_state;
      return this;
    }

    public Builder caha_cat(WSDK_EnumCAHACat caha_cat) {
      this.caha_cat = caha_cat;
      return this;
    }

    public Builder caha_sub(WSDK_EnumCAHASub caha_sub) {
      this.caha_sub = caha_sub;
      return this;
    }

    public Builder caha_err(WSDK_EnumCAHAErr caha_err) {
      this.caha_err = caha_err;
      return this;
    }

    public Builder cah_active(Boolean cah_active) {
      this.cah_active = cah_active;
      return this;
    }

    public Builder cah_feature_enable(Boolean cah_feature_enable) {
      this.cah_feature_enable = cah_feature_enable;
      return this;
    }

    public Builder cah_auth_state(WSDK_EnumAuthState cah_auth_state) {
      this.cah_auth_state = cah_auth_state;
      return this;
    }

    /**
     * Passes the unknown fields gathered through addUnknownField, whether from newBuilder or from
     * decode, into the full constructor alongside the fifteen current field values.
     */
    @Override
    public WSDK_NotifyCAHStatus build() {
      return new WSDK_NotifyCAHStatus(device_mgr_state, device_mgr_cat, device_mgr_sub, device_mgr_err, wom_state, wom_cat, wom_sub, wom_err, caha_state, caha_cat, caha_sub, caha_err, cah_active, cah_feature_enable, cah_auth_state, super.buildUnknownFields());
    }
  }
}
