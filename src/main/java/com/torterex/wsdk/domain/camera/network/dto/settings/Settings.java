/*
 * Models a settings catalogue as a tree of protobuf messages on the Wire runtime. The root
 * Settings message holds three version ints and lists of display hints, modes (each with settings
 * and their selectable options), filters (a blacklist plus the conditions that activate it),
 * commands, and mode maps linking mode values to wsdk mode groups and modes. Each message has
 * final fields and a static ADAPTER. Decoding fills a fresh Builder tag by tag, handing nested
 * messages to their own ADAPTER, and then calls build(), which rejects any required field still
 * null. Encoding writes the fields in tag order and then appends the unknown bytes kept from
 * decoding, so data the class cannot map survives a round trip. equals, a cached hashCode,
 * toString, redact and the Parcelable CREATOR all work from these same fields.
 */
package com.torterex.wsdk.domain.camera.network.dto.settings;

import android.os.Parcelable;

import com.squareup.wire.AndroidMessage;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireEnum;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

/**
 * Root of the tree. Its three version ints are required, and build() refuses to produce a Settings
 * without them; each of the five lists may be empty. A consumer reaches a mode's settings and
 * options through modes, and the filtering rules through filters. Nothing in this class checks
 * that ids or keys used in one list match entries in another.
 */
public final class Settings extends AndroidMessage<Settings, Settings.Builder> {
  /**
   * The one codec for Settings, used by encode, decode, redact and CREATOR. It has to stay above
   * CREATOR, because Java runs static initializers in text order. If CREATOR came first,
   * newCreator would read this field while it still held null.
   */
  public static final ProtoAdapter<Settings> ADAPTER = new ProtoAdapter_Settings();

  public static final Parcelable.Creator<Settings> CREATOR = AndroidMessage.newCreator(ADAPTER);

  private static final long serialVersionUID = 0L;

  /**
   * Public defaults for the three required ints. The Builder never falls back to them, so a
   * Settings decoded without tag 1, 2 or 3 fails in build() instead of taking 0.
   */
  public static final Integer DEFAULT_VERSION_MAJOR = 0;

  public static final Integer DEFAULT_VERSION_MINOR = 0;

  public static final Integer DEFAULT_SCHEMA_VERSION = 0;

  /**
   * Settings format version major value.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer version_major;

  /**
   * Settings format version minor value.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer version_minor;

  /**
   * Required, like the two version numbers: decode sets it from tag 3, and build() throws if it
   * never arrived. If tag 3 appears twice, only the later value is kept, because the builder
   * setter just overwrites.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer schema_version;

  /**
   * Holds one element per tag-4 occurrence, appended in the order read. encode writes them back in
   * list order, so order affects both equality and the encoded bytes.
   */
  @WireField(
      tag = 4,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$DisplayHint#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<DisplayHint> displayHints;

  /**
   * Modes define the configuration rules for reading and writing GoPro settings.
   */
  @WireField(
      tag = 5,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Mode#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Mode> modes;

  /**
   * Each Filter pairs a required Blacklist with any number of ActivatedBy conditions. This list
   * itself may be empty.
   */
  @WireField(
      tag = 6,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Filter#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Filter> filters;

  /**
   * Commands accepted in a given mode may have a list of arguments that
   * can be specified by a text, list or slider fields in the app.
   */
  @WireField(
      tag = 7,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Command#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Command> commands;

  /**
   * Holds one entry per tag-8 occurrence, and each entry has five required fields. A single entry
   * with an enum number that has no constant makes the whole Settings decode fail, because
   * ModeMap.build() throws and the exception propagates out of ProtoAdapter_Settings.decode.
   */
  @WireField(
      tag = 8,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$ModeMap#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<ModeMap> modeMaps;

  /**
   * For callers building by hand. It passes ByteString.EMPTY, so the result carries no unknown
   * fields and encodes to exactly the listed fields.
   */
  public Settings(Integer version_major, Integer version_minor, Integer schema_version,
      List<DisplayHint> displayHints, List<Mode> modes, List<Filter> filters, List<Command> commands,
      List<ModeMap> modeMaps) {
    this(version_major, version_minor, schema_version, displayHints, modes, filters, commands, modeMaps, ByteString.EMPTY);
  }

  /**
   * Takes values as given and, unlike Builder.build(), runs no required-field check. equals,
   * hashCode and encode dereference version_major, version_minor and schema_version directly, so
   * callers must pass non-null values for all three.
   */
  public Settings(Integer version_major, Integer version_minor, Integer schema_version,
      List<DisplayHint> displayHints, List<Mode> modes, List<Filter> filters, List<Command> commands,
      List<ModeMap> modeMaps, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.version_major = version_major;
    this.version_minor = version_minor;
    this.schema_version = schema_version;
    // The lists are stored through Internal.immutableCopyOf. After that, toString, equals and
    // hashCode call isEmpty, equals and hashCode on them with no null checks.
    this.displayHints = Internal.immutableCopyOf("displayHints", displayHints);
    this.modes = Internal.immutableCopyOf("modes", modes);
    this.filters = Internal.immutableCopyOf("filters", filters);
    this.commands = Internal.immutableCopyOf("commands", commands);
    this.modeMaps = Internal.immutableCopyOf("modeMaps", modeMaps);
  }

  /**
   * Starts a Builder from this message's values, including its unknown bytes, so calling build()
   * with no changes yields an equal message. The lists go through Internal.copyOf because redact
   * and other callers change the builder's lists in place, for example with
   * Internal.redactElements.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.version_major = version_major;
    builder.version_minor = version_minor;
    builder.schema_version = schema_version;
    builder.displayHints = Internal.copyOf("displayHints", displayHints);
    builder.modes = Internal.copyOf("modes", modes);
    builder.filters = Internal.copyOf("filters", filters);
    builder.commands = Internal.copyOf("commands", commands);
    builder.modeMaps = Internal.copyOf("modeMaps", modeMaps);
    // Carrying the unknown bytes over means a newBuilder().build() round trip keeps data that
    // decode could not map to any field. Only redact drops them, through clearUnknownFields.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Value equality. Unknown bytes are compared first, then every field. Lists are compared element
   * by element in order, so the same display hints in a different order make two messages unequal.
   * The required ints use plain equals, relying on non-null values.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Settings)) return false;
    Settings o = (Settings) other;
    return unknownFields().equals(o.unknownFields())
        && version_major.equals(o.version_major)
        && version_minor.equals(o.version_minor)
        && schema_version.equals(o.schema_version)
        && displayHints.equals(o.displayHints)
        && modes.equals(o.modes)
        && filters.equals(o.filters)
        && commands.equals(o.commands)
        && modeMaps.equals(o.modeMaps);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field, where 0 means not yet computed. A
    // message whose real hash works out to 0 recomputes it on every call but still returns the
    // same value.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies the running value by 37 and adds the next field's hash. With
      // unknown-byte hash u and version_major 1, the value after this line is u*37 + 1, since
      // Integer.hashCode returns the int itself.
      result = result * 37 + version_major.hashCode();
      result = result * 37 + version_minor.hashCode();
      result = result * 37 + schema_version.hashCode();
      result = result * 37 + displayHints.hashCode();
      result = result * 37 + modes.hashCode();
      result = result * 37 + filters.hashCode();
      result = result * 37 + commands.hashCode();
      result = result * 37 + modeMaps.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Every entry is appended with a leading comma and space. For example, ", version_major=1,
    // version_minor=2, schema_version=3" turns into "Settings{version_major=1, version_minor=2,
    // schema_version=3}" after the final replace. Empty lists are left out entirely.
    builder.append(", version_major=").append(version_major);
    builder.append(", version_minor=").append(version_minor);
    builder.append(", schema_version=").append(schema_version);
    if (!displayHints.isEmpty()) builder.append(", displayHints=").append(displayHints);
    if (!modes.isEmpty()) builder.append(", modes=").append(modes);
    if (!filters.isEmpty()) builder.append(", filters=").append(filters);
    if (!commands.isEmpty()) builder.append(", commands=").append(commands);
    if (!modeMaps.isEmpty()) builder.append(", modeMaps=").append(modeMaps);
    // Characters 0 and 1 are the ", " of the version_major entry, because that first append has no
    // condition. This is why replace can swap them for the class name and opening brace.
    return builder.replace(0, 2, "Settings{").append('}').toString();
  }

  /**
   * ModeMap defines how settings read or write values
   * are mapped into the network settings API and
   * wsdk mode and sub-modes.
   */
  public static final class ModeMap extends AndroidMessage<ModeMap, ModeMap.Builder> {
    /**
     * Codec for one mode-map entry. ProtoAdapter_Settings uses it for each tag-8 element, and
     * CREATOR on the next line reads it, so the declaration order matters as it does in Settings.
     */
    public static final ProtoAdapter<ModeMap> ADAPTER = new ProtoAdapter_ModeMap();

    public static final Parcelable.Creator<ModeMap> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * Defaults for the five required fields. The Builder does not fill them in, so an entry
     * missing any field still makes build() throw rather than taking MappingUnknown or 0.
     */
    public static final Mapping DEFAULT_MAPPING_TYPE = Mapping.MappingUnknown;

    public static final Integer DEFAULT_MODE_VALUE = 0;

    public static final Integer DEFAULT_SUB_MODE_VALUE = 0;

    public static final WsdkModeGroup DEFAULT_WSDK_MODE_GROUP = WsdkModeGroup.GroupUnknown;

    public static final WsdkMode DEFAULT_WSDK_MODE = WsdkMode.ModeUnknown;

    /**
     * Required enum. During decode, a number with no constant is kept among the unknown bytes and
     * this field stays null, so build() then rejects the entry.
     */
    @WireField(
        tag = 1,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$ModeMap$Mapping#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    public final Mapping mapping_type;

    /**
     * the mode path value
     */
    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        label = WireField.Label.REQUIRED
    )
    public final Integer mode_value;

    /**
     * The mode action value
     */
    @WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        label = WireField.Label.REQUIRED
    )
    public final Integer sub_mode_value;

    /**
     * Group and wsdk mode define the mode and type of device
     * operation in wsdk terms.
     */
    @WireField(
        tag = 4,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$ModeMap$WsdkModeGroup#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    public final WsdkModeGroup wsdk_mode_group;

    /**
     * Required. Wire numbers 1 to 10 name modes and 0 is ModeUnknown. Any other number is handled
     * as for mapping_type: it is kept as an unknown field, and the entry then fails build().
     */
    @WireField(
        tag = 5,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$ModeMap$WsdkMode#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    public final WsdkMode wsdk_mode;

    /**
     * Like every message constructor here, it runs no required-field check. All five values must
     * be non-null for equals, hashCode and encode to work.
     */
    public ModeMap(Mapping mapping_type, Integer mode_value, Integer sub_mode_value,
        WsdkModeGroup wsdk_mode_group, WsdkMode wsdk_mode) {
      this(mapping_type, mode_value, sub_mode_value, wsdk_mode_group, wsdk_mode, ByteString.EMPTY);
    }

    public ModeMap(Mapping mapping_type, Integer mode_value, Integer sub_mode_value,
        WsdkModeGroup wsdk_mode_group, WsdkMode wsdk_mode, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.mapping_type = mapping_type;
      this.mode_value = mode_value;
      this.sub_mode_value = sub_mode_value;
      this.wsdk_mode_group = wsdk_mode_group;
      this.wsdk_mode = wsdk_mode;
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.mapping_type = mapping_type;
      builder.mode_value = mode_value;
      builder.sub_mode_value = sub_mode_value;
      builder.wsdk_mode_group = wsdk_mode_group;
      builder.wsdk_mode = wsdk_mode;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof ModeMap)) return false;
      ModeMap o = (ModeMap) other;
      // Enum fields compare by identity through equals, and the two ints compare by value. All
      // five fields plus the unknown bytes must match.
      return unknownFields().equals(o.unknownFields())
          && mapping_type.equals(o.mapping_type)
          && mode_value.equals(o.mode_value)
          && sub_mode_value.equals(o.sub_mode_value)
          && wsdk_mode_group.equals(o.wsdk_mode_group)
          && wsdk_mode.equals(o.wsdk_mode);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        // Enum hashCode is identity-based in Java. So for entries holding enums, this hash is
        // consistent within one run of the program but can differ between runs; it must not be
        // persisted.
        result = result * 37 + mapping_type.hashCode();
        result = result * 37 + mode_value.hashCode();
        result = result * 37 + sub_mode_value.hashCode();
        result = result * 37 + wsdk_mode_group.hashCode();
        result = result * 37 + wsdk_mode.hashCode();
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(", mapping_type=").append(mapping_type);
      builder.append(", mode_value=").append(mode_value);
      builder.append(", sub_mode_value=").append(sub_mode_value);
      builder.append(", wsdk_mode_group=").append(wsdk_mode_group);
      builder.append(", wsdk_mode=").append(wsdk_mode);
      return builder.replace(0, 2, "ModeMap{").append('}').toString();
    }

    /**
     * Each constant carries the int written on the wire, and fromValue maps that int back. Adding
     * a constant also needs a new case in fromValue; otherwise decode treats the new number as
     * unknown and the entry fails build().
     */
    public enum Mapping implements WireEnum {
      MappingUnknown(0),

      Read(1),

      Write(2),

      ReadWrite(3);

      public static final ProtoAdapter<Mapping> ADAPTER = ProtoAdapter.newEnumAdapter(Mapping.class);

      private final int value;

      Mapping(int value) {
        this.value = value;
      }

      /**
       * Reverse lookup used by decode. It returns null rather than throwing for numbers outside 0
       * to 3; fromValue(4), for example, gives null, which the enum adapter turns into
       * EnumConstantNotFoundException.
       */
      public static Mapping fromValue(int value) {
        switch (value) {
          case 0: return MappingUnknown;
          case 1: return Read;
          case 2: return Write;
          case 3: return ReadWrite;
          default: return null;
        }
      }

      @Override
      public int getValue() {
        return value;
      }
    }

    /**
     * Four groups numbered 0 to 3 with no gaps. fromValue below must list every constant for
     * decode to accept that number.
     */
    public enum WsdkModeGroup implements WireEnum {
      GroupUnknown(0),

      GroupVideo(1),

      GroupPhoto(2),

      GroupMultishot(3);

      public static final ProtoAdapter<WsdkModeGroup> ADAPTER = ProtoAdapter.newEnumAdapter(WsdkModeGroup.class);

      private final int value;

      WsdkModeGroup(int value) {
        this.value = value;
      }

      public static WsdkModeGroup fromValue(int value) {
        switch (value) {
          case 0: return GroupUnknown;
          case 1: return GroupVideo;
          case 2: return GroupPhoto;
          case 3: return GroupMultishot;
          default: return null;
        }
      }

      @Override
      public int getValue() {
        return value;
      }
    }

    /**
     * Eleven constants numbered 0 to 10 with no gaps. fromValue mirrors them with one case per
     * number, so the two must be kept in step.
     */
    public enum WsdkMode implements WireEnum {
      ModeUnknown(0),

      Video(1),

      VideoTimeLapse(2),

      Looping(3),

      VideoPlusPhoto(4),

      Photo(5),

      Night(6),

      ContinuousShot(7),

      TimeLapse(8),

      NightLapse(9),

      Burst(10);

      public static final ProtoAdapter<WsdkMode> ADAPTER = ProtoAdapter.newEnumAdapter(WsdkMode.class);

      private final int value;

      WsdkMode(int value) {
        this.value = value;
      }

      /**
       * fromValue(11), or any negative number, yields null. In ModeMap decode that becomes the
       * caught exception for tag 5, and wsdk_mode stays null.
       */
      public static WsdkMode fromValue(int value) {
        switch (value) {
          case 0: return ModeUnknown;
          case 1: return Video;
          case 2: return VideoTimeLapse;
          case 3: return Looping;
          case 4: return VideoPlusPhoto;
          case 5: return Photo;
          case 6: return Night;
          case 7: return ContinuousShot;
          case 8: return TimeLapse;
          case 9: return NightLapse;
          case 10: return Burst;
          default: return null;
        }
      }

      @Override
      public int getValue() {
        return value;
      }
    }

    /**
     * Codec for one ModeMap. encodedSize and encode must cover the same fields under the same
     * conditions. When an entry is nested, its size is written as the length prefix before encode
     * writes its bytes, so any mismatch corrupts the parent.
     */
    private static final class ProtoAdapter_ModeMap extends ProtoAdapter<ModeMap> {
      ProtoAdapter_ModeMap() {
        super(FieldEncoding.LENGTH_DELIMITED, ModeMap.class);
      }

      @Override
      public int encodedSize(ModeMap value) {
        // All five fields are required, so each one counts. Example: Read, mode_value 1,
        // sub_mode_value 0, GroupVideo and Video take one key byte and one varint byte each, 10
        // bytes in total, plus the byte count of the unknown fields.
        return Mapping.ADAPTER.encodedSizeWithTag(1, value.mapping_type)
            + ProtoAdapter.INT32.encodedSizeWithTag(2, value.mode_value)
            + ProtoAdapter.INT32.encodedSizeWithTag(3, value.sub_mode_value)
            + WsdkModeGroup.ADAPTER.encodedSizeWithTag(4, value.wsdk_mode_group)
            + WsdkMode.ADAPTER.encodedSizeWithTag(5, value.wsdk_mode)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, ModeMap value) throws IOException {
        // Fields are written in tag order, then the raw unknown bytes. Readers accept any field
        // order, but a fixed order makes equal entries encode to equal bytes.
        Mapping.ADAPTER.encodeWithTag(writer, 1, value.mapping_type);
        ProtoAdapter.INT32.encodeWithTag(writer, 2, value.mode_value);
        ProtoAdapter.INT32.encodeWithTag(writer, 3, value.sub_mode_value);
        WsdkModeGroup.ADAPTER.encodeWithTag(writer, 4, value.wsdk_mode_group);
        WsdkMode.ADAPTER.encodeWithTag(writer, 5, value.wsdk_mode);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public ModeMap decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        // The token from beginMessage must be passed back to endMessage after the loop. Doing so
        // restores the reader's limit, so the parent message carries on reading right after this
        // entry.
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: {
              try {
                builder.mapping_type(Mapping.ADAPTER.decode(reader));
              } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                // The exception carries the number that had no constant. Storing it as a VARINT
                // unknown field under the same tag lets encode write it back unchanged, even
                // though mapping_type itself stays null.
                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
              }
              break;
            }
            case 2: {
              builder.mode_value(ProtoAdapter.INT32.decode(reader));
              break;
            }
            case 3: {
              builder.sub_mode_value(ProtoAdapter.INT32.decode(reader));
              break;
            }
            case 4: {
              try {
                builder.wsdk_mode_group(WsdkModeGroup.ADAPTER.decode(reader));
              } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
              }
              break;
            }
            case 5: {
              try {
                builder.wsdk_mode(WsdkMode.ADAPTER.decode(reader));
              } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
              }
              break;
            }
            default: {
              // A tag with no case here, such as tag 6, is read according to its own wire type and
              // kept as an unknown field, not dropped. A later encode then writes it back after
              // the known fields.
              FieldEncoding fieldEncoding = reader.peekFieldEncoding();
              Object value = fieldEncoding.rawProtoAdapter().decode(reader);
              builder.addUnknownField(tag, fieldEncoding, value);
            }
          }
        }
        reader.endMessage(token);
        // build() runs only after the whole entry is read, so a required field may appear anywhere
        // among the tags. If any of the five is still null at this point, the exception leaves
        // decode.
        return builder.build();
      }

      @Override
      public ModeMap redact(ModeMap value) {
        // ModeMap has no nested messages and no field marked redacted, so redaction only drops the
        // unknown bytes. The result equals the input apart from those bytes.
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }

    /**
     * Mutable staging object. Its fields are public so newBuilder can set them directly, while the
     * chained setters serve callers. Calling build() twice yields two equal entries from the same
     * values.
     */
    public static final class Builder extends Message.Builder<ModeMap, Builder> {
      public Mapping mapping_type;

      public Integer mode_value;

      public Integer sub_mode_value;

      public WsdkModeGroup wsdk_mode_group;

      public WsdkMode wsdk_mode;

      public Builder() {
      }

      public Builder mapping_type(Mapping mapping_type) {
        this.mapping_type = mapping_type;
        return this;
      }

      public Builder mode_value(Integer mode_value) {
        this.mode_value = mode_value;
        return this;
      }

      public Builder sub_mode_value(Integer sub_mode_value) {
        this.sub_mode_value = sub_mode_value;
        return this;
      }

      public Builder wsdk_mode_group(WsdkModeGroup wsdk_mode_group) {
        this.wsdk_mode_group = wsdk_mode_group;
        return this;
      }

      public Builder wsdk_mode(WsdkMode wsdk_mode) {
        this.wsdk_mode = wsdk_mode;
        return this;
      }

      @Override
      public ModeMap build() {
        // All five fields are required. Passing each value with its name lets the exception report
        // only those still null; a builder with only mapping_type set, for example, reports the
        // other four.
        if (mapping_type == null
            || mode_value == null
            || sub_mode_value == null
            || wsdk_mode_group == null
            || wsdk_mode == null) {
          throw Internal.missingRequiredFields(mapping_type, "mapping_type",
              mode_value, "mode_value",
              sub_mode_value, "sub_mode_value",
              wsdk_mode_group, "wsdk_mode_group",
              wsdk_mode, "wsdk_mode");
        }
        return new ModeMap(mapping_type, mode_value, sub_mode_value, wsdk_mode_group, wsdk_mode, super.buildUnknownFields());
      }
    }
  }

  /**
   * Command is used to send actions to the device.
   */
  public static final class Command extends AndroidMessage<Command, Command.Builder> {
    /**
     * Codec for one command. ProtoAdapter_Settings applies it to each tag-7 element, and CREATOR
     * below reads it, so it must stay declared first.
     */
    public static final ProtoAdapter<Command> ADAPTER = new ProtoAdapter_Command();

    public static final Parcelable.Creator<Command> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * Defaults for the string and int fields. display_name, url, min_length, max_length and regex
     * are optional: when absent they stay null instead of taking these values, and encode skips
     * them.
     */
    public static final String DEFAULT_KEY = "";

    public static final String DEFAULT_DISPLAY_NAME = "";

    public static final String DEFAULT_URL = "";

    public static final WidgetType DEFAULT_WIDGET_TYPE = WidgetType.Unknown;

    public static final Integer DEFAULT_MIN_LENGTH = 0;

    public static final Integer DEFAULT_MAX_LENGTH = 0;

    public static final String DEFAULT_REGEX = "";

    /**
     * The only required string. build() refuses a Command without it, while every other string
     * field may be null.
     */
    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    public final String key;

    /**
     * Optional; null means absent. equals, hashCode, toString, encodedSize and encode each check
     * for null before using it.
     */
    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String display_name;

    @WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String url;

    /**
     * the widget type hints on how this command
     * should be presented to users
     */
    @WireField(
        tag = 4,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$WidgetType#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    public final WidgetType widget_type;

    /**
     * list of protocol type for which this setting applies
     */
    @WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REPEATED
    )
    public final List<String> network_types;

    /**
     * Optional. null and 0 differ: a null min_length is not encoded at all, while 0 is written as
     * tag 6 with a zero varint, which takes 2 bytes.
     */
    @WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer min_length;

    /**
     * Optional, like min_length. This class never compares the two bounds, so any pair of values
     * passes build() and encodes as given.
     */
    @WireField(
        tag = 7,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer max_length;

    /**
     * Optional pattern, stored and sent as text only; nothing in this class compiles it or matches
     * anything against it.
     */
    @WireField(
        tag = 8,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String regex;

    /**
     * Supplies ByteString.EMPTY for the unknown bytes. key and widget_type must be non-null
     * because equals, hashCode and encode dereference them, while the optional fields may be
     * passed as null.
     */
    public Command(String key, String display_name, String url, WidgetType widget_type,
        List<String> network_types, Integer min_length, Integer max_length, String regex) {
      this(key, display_name, url, widget_type, network_types, min_length, max_length, regex, ByteString.EMPTY);
    }

    public Command(String key, String display_name, String url, WidgetType widget_type,
        List<String> network_types, Integer min_length, Integer max_length, String regex,
        ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.key = key;
      this.display_name = display_name;
      this.url = url;
      this.widget_type = widget_type;
      // network_types is Command's only list and goes through immutableCopyOf. The other fields
      // are stored as passed, including nulls for the optional ones.
      this.network_types = Internal.immutableCopyOf("network_types", network_types);
      this.min_length = min_length;
      this.max_length = max_length;
      this.regex = regex;
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.key = key;
      builder.display_name = display_name;
      builder.url = url;
      builder.widget_type = widget_type;
      builder.network_types = Internal.copyOf("network_types", network_types);
      builder.min_length = min_length;
      builder.max_length = max_length;
      builder.regex = regex;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Command)) return false;
      Command o = (Command) other;
      // The optional fields use Internal.equals, which treats two nulls as equal. key, widget_type
      // and network_types use plain equals and therefore need non-null values.
      return unknownFields().equals(o.unknownFields())
          && key.equals(o.key)
          && Internal.equals(display_name, o.display_name)
          && Internal.equals(url, o.url)
          && widget_type.equals(o.widget_type)
          && network_types.equals(o.network_types)
          && Internal.equals(min_length, o.min_length)
          && Internal.equals(max_length, o.max_length)
          && Internal.equals(regex, o.regex);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + key.hashCode();
        // An absent optional field adds 0. Because "".hashCode() is also 0, a display_name of ""
        // hashes the same as a null one; equals still tells the two apart.
        result = result * 37 + (display_name != null ? display_name.hashCode() : 0);
        result = result * 37 + (url != null ? url.hashCode() : 0);
        result = result * 37 + widget_type.hashCode();
        result = result * 37 + network_types.hashCode();
        result = result * 37 + (min_length != null ? min_length.hashCode() : 0);
        result = result * 37 + (max_length != null ? max_length.hashCode() : 0);
        result = result * 37 + (regex != null ? regex.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(", key=").append(key);
      // Absent optional fields and an empty network_types list are left out, so the text shows
      // only the fields that encode would write besides unknown bytes.
      if (display_name != null) builder.append(", display_name=").append(display_name);
      if (url != null) builder.append(", url=").append(url);
      builder.append(", widget_type=").append(widget_type);
      if (!network_types.isEmpty()) builder.append(", network_types=").append(network_types);
      if (min_length != null) builder.append(", min_length=").append(min_length);
      if (max_length != null) builder.append(", max_length=").append(max_length);
      if (regex != null) builder.append(", regex=").append(regex);
      return builder.replace(0, 2, "Command{").append('}').toString();
    }

    private static final class ProtoAdapter_Command extends ProtoAdapter<Command> {
      ProtoAdapter_Command() {
        super(FieldEncoding.LENGTH_DELIMITED, Command.class);
      }

      @Override
      public int encodedSize(Command value) {
        // Absent optional fields add 0. Example: key "fps" with widget_type Select and nothing
        // else costs 5 bytes for tag 1 (key byte, length byte, three characters) plus 2 for tag 4
        // with value 7, so 7 bytes in total.
        return ProtoAdapter.STRING.encodedSizeWithTag(1, value.key)
            + (value.display_name != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.display_name) : 0)
            + (value.url != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.url) : 0)
            + WidgetType.ADAPTER.encodedSizeWithTag(4, value.widget_type)
            + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(5, value.network_types)
            + (value.min_length != null ? ProtoAdapter.INT32.encodedSizeWithTag(6, value.min_length) : 0)
            + (value.max_length != null ? ProtoAdapter.INT32.encodedSizeWithTag(7, value.max_length) : 0)
            + (value.regex != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.regex) : 0)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, Command value) throws IOException {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.key);
        // Each optional field is written only when non-null, matching the conditions in
        // encodedSize. Changing one method without the other would make a nested Command's length
        // prefix disagree with its bytes.
        if (value.display_name != null) {
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.display_name);
        }
        if (value.url != null) {
          ProtoAdapter.STRING.encodeWithTag(writer, 3, value.url);
        }
        WidgetType.ADAPTER.encodeWithTag(writer, 4, value.widget_type);
        // Writes one tag-5 entry per string, in list order; an empty list writes nothing.
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 5, value.network_types);
        if (value.min_length != null) {
          ProtoAdapter.INT32.encodeWithTag(writer, 6, value.min_length);
        }
        if (value.max_length != null) {
          ProtoAdapter.INT32.encodeWithTag(writer, 7, value.max_length);
        }
        if (value.regex != null) {
          ProtoAdapter.STRING.encodeWithTag(writer, 8, value.regex);
        }
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public Command decode(ProtoReader reader) throws IOException {
        // Follows the same tag loop as the other decode methods. Here tags 2, 3, 6, 7 and 8 may
        // simply never appear, leaving those fields null.
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: {
              builder.key(ProtoAdapter.STRING.decode(reader));
              break;
            }
            case 2: {
              builder.display_name(ProtoAdapter.STRING.decode(reader));
              break;
            }
            case 3: {
              builder.url(ProtoAdapter.STRING.decode(reader));
              break;
            }
            case 4: {
              try {
                builder.widget_type(WidgetType.ADAPTER.decode(reader));
              } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                // An unknown widget number is kept as a VARINT unknown field under tag 4 and
                // widget_type stays null. build() then rejects this Command, and with it the
                // enclosing Settings decode.
                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
              }
              break;
            }
            case 5: {
              // Each tag-5 occurrence appends one string to the list that the Builder constructor
              // created. Five occurrences give five entries, duplicates included.
              builder.network_types.add(ProtoAdapter.STRING.decode(reader));
              break;
            }
            case 6: {
              builder.min_length(ProtoAdapter.INT32.decode(reader));
              break;
            }
            case 7: {
              builder.max_length(ProtoAdapter.INT32.decode(reader));
              break;
            }
            case 8: {
              builder.regex(ProtoAdapter.STRING.decode(reader));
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
      public Command redact(Command value) {
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }

    public static final class Builder extends Message.Builder<Command, Builder> {
      public String key;

      public String display_name;

      public String url;

      public WidgetType widget_type;

      public List<String> network_types;

      public Integer min_length;

      public Integer max_length;

      public String regex;

      public Builder() {
        // Starts with an empty mutable list, so decode can append without calling a setter.
        // network_types(...) later replaces it with the caller's list.
        network_types = Internal.newMutableList();
      }

      public Builder key(String key) {
        this.key = key;
        return this;
      }

      public Builder display_name(String display_name) {
        this.display_name = display_name;
        return this;
      }

      public Builder url(String url) {
        this.url = url;
        return this;
      }

      public Builder widget_type(WidgetType widget_type) {
        this.widget_type = widget_type;
        return this;
      }

      /**
       * Rejects lists that contain null elements, then keeps the caller's list object itself. Any
       * change the caller makes to that list before build() shows up in the Command.
       */
      public Builder network_types(List<String> network_types) {
        Internal.checkElementsNotNull(network_types);
        this.network_types = network_types;
        return this;
      }

      public Builder min_length(Integer min_length) {
        this.min_length = min_length;
        return this;
      }

      public Builder max_length(Integer max_length) {
        this.max_length = max_length;
        return this;
      }

      public Builder regex(String regex) {
        this.regex = regex;
        return this;
      }

      @Override
      public Command build() {
        // Only key and widget_type are required. Null optional fields and an empty network_types
        // list pass through unchanged.
        if (key == null
            || widget_type == null) {
          throw Internal.missingRequiredFields(key, "key",
              widget_type, "widget_type");
        }
        return new Command(key, display_name, url, widget_type, network_types, min_length, max_length, regex, super.buildUnknownFields());
      }
    }
  }

  /**
   * Named group of hints: a required key and display_name, plus setting hints and command hints
   * that each carry a precedence. Both hint lists may be empty.
   */
  public static final class DisplayHint extends AndroidMessage<DisplayHint, DisplayHint.Builder> {
    public static final ProtoAdapter<DisplayHint> ADAPTER = new ProtoAdapter_DisplayHint();

    public static final Parcelable.Creator<DisplayHint> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_KEY = "";

    public static final String DEFAULT_DISPLAY_NAME = "";

    /**
     * Required, and compared with plain equals; build() throws when it is missing.
     */
    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    public final String key;

    /**
     * Also required here, unlike Command's optional display_name. build() throws when tag 2 never
     * arrived.
     */
    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    public final String display_name;

    /**
     * Holds one SettingHint per tag-3 occurrence, in wire order. The precedence inside each
     * element does not reorder this list; any ordering by precedence is left to consumers.
     */
    @WireField(
        tag = 3,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$DisplayHint$SettingHint#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<SettingHint> settingHints;

    @WireField(
        tag = 4,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$DisplayHint$CommandHint#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<CommandHint> commandHints;

    public DisplayHint(String key, String display_name, List<SettingHint> settingHints,
        List<CommandHint> commandHints) {
      this(key, display_name, settingHints, commandHints, ByteString.EMPTY);
    }

    public DisplayHint(String key, String display_name, List<SettingHint> settingHints,
        List<CommandHint> commandHints, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.key = key;
      this.display_name = display_name;
      this.settingHints = Internal.immutableCopyOf("settingHints", settingHints);
      this.commandHints = Internal.immutableCopyOf("commandHints", commandHints);
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.key = key;
      builder.display_name = display_name;
      builder.settingHints = Internal.copyOf("settingHints", settingHints);
      builder.commandHints = Internal.copyOf("commandHints", commandHints);
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof DisplayHint)) return false;
      DisplayHint o = (DisplayHint) other;
      // Both hint lists are compared element by element in order, and each element's equals
      // includes its own unknown bytes.
      return unknownFields().equals(o.unknownFields())
          && key.equals(o.key)
          && display_name.equals(o.display_name)
          && settingHints.equals(o.settingHints)
          && commandHints.equals(o.commandHints);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + key.hashCode();
        result = result * 37 + display_name.hashCode();
        result = result * 37 + settingHints.hashCode();
        result = result * 37 + commandHints.hashCode();
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(", key=").append(key);
      builder.append(", display_name=").append(display_name);
      // Empty hint lists are omitted, while key and display_name are always printed because both
      // are required.
      if (!settingHints.isEmpty()) builder.append(", settingHints=").append(settingHints);
      if (!commandHints.isEmpty()) builder.append(", commandHints=").append(commandHints);
      return builder.replace(0, 2, "DisplayHint{").append('}').toString();
    }

    /**
     * Refers to a command by its key string and gives it a precedence. Both fields are required.
     */
    public static final class CommandHint extends AndroidMessage<CommandHint, CommandHint.Builder> {
      public static final ProtoAdapter<CommandHint> ADAPTER = new ProtoAdapter_CommandHint();

      public static final Parcelable.Creator<CommandHint> CREATOR = AndroidMessage.newCreator(ADAPTER);

      private static final long serialVersionUID = 0L;

      public static final String DEFAULT_COMMAND_KEY = "";

      public static final Integer DEFAULT_PRECEDENCE = 0;

      /**
       * Plain string. Nothing here checks that a Command with this key exists in
       * Settings.commands.
       */
      @WireField(
          tag = 1,
          adapter = "com.squareup.wire.ProtoAdapter#STRING",
          label = WireField.Label.REQUIRED
      )
      public final String command_key;

      /**
       * Accepts any int, negatives included. Int32 values are sign-extended to 10 varint bytes, so
       * precedence -1 encodes as 11 bytes together with its tag.
       */
      @WireField(
          tag = 2,
          adapter = "com.squareup.wire.ProtoAdapter#INT32",
          label = WireField.Label.REQUIRED
      )
      public final Integer precedence;

      public CommandHint(String command_key, Integer precedence) {
        this(command_key, precedence, ByteString.EMPTY);
      }

      public CommandHint(String command_key, Integer precedence, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.command_key = command_key;
        this.precedence = precedence;
      }

      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.command_key = command_key;
        builder.precedence = precedence;
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof CommandHint)) return false;
        CommandHint o = (CommandHint) other;
        return unknownFields().equals(o.unknownFields())
            && command_key.equals(o.command_key)
            && precedence.equals(o.precedence);
      }

      @Override
      public int hashCode() {
        int result = hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + command_key.hashCode();
          // Example: with unknown-byte hash u, command_key hash k and precedence 5, the result is
          // (u*37 + k)*37 + 5.
          result = result * 37 + precedence.hashCode();
          hashCode = result;
        }
        return result;
      }

      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", command_key=").append(command_key);
        builder.append(", precedence=").append(precedence);
        return builder.replace(0, 2, "CommandHint{").append('}').toString();
      }

      private static final class ProtoAdapter_CommandHint extends ProtoAdapter<CommandHint> {
        ProtoAdapter_CommandHint() {
          super(FieldEncoding.LENGTH_DELIMITED, CommandHint.class);
        }

        @Override
        public int encodedSize(CommandHint value) {
          // Example: command_key "rec" and precedence 2 give 5 bytes for the string (key, length,
          // three characters) and 2 for the varint, so 7 bytes plus any unknown bytes.
          return ProtoAdapter.STRING.encodedSizeWithTag(1, value.command_key)
              + ProtoAdapter.INT32.encodedSizeWithTag(2, value.precedence)
              + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, CommandHint value) throws IOException {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.command_key);
          ProtoAdapter.INT32.encodeWithTag(writer, 2, value.precedence);
          writer.writeBytes(value.unknownFields());
        }

        @Override
        public CommandHint decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: {
                builder.command_key(ProtoAdapter.STRING.decode(reader));
                break;
              }
              case 2: {
                builder.precedence(ProtoAdapter.INT32.decode(reader));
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
          // A missing command_key or precedence makes build() throw here, which aborts the
          // DisplayHint decode that called this adapter.
          return builder.build();
        }

        @Override
        public CommandHint redact(CommandHint value) {
          Builder builder = value.newBuilder();
          builder.clearUnknownFields();
          return builder.build();
        }
      }

      public static final class Builder extends Message.Builder<CommandHint, Builder> {
        public String command_key;

        public Integer precedence;

        public Builder() {
        }

        public Builder command_key(String command_key) {
          this.command_key = command_key;
          return this;
        }

        public Builder precedence(Integer precedence) {
          this.precedence = precedence;
          return this;
        }

        @Override
        public CommandHint build() {
          // Both fields are required. Unknown bytes gathered with addUnknownField during decode
          // are passed into the new CommandHint by buildUnknownFields.
          if (command_key == null
              || precedence == null) {
            throw Internal.missingRequiredFields(command_key, "command_key",
                precedence, "precedence");
          }
          return new CommandHint(command_key, precedence, super.buildUnknownFields());
        }
      }
    }

    /**
     * The DisplayHint builder. Its two list fields start empty in the constructor, so decode can
     * append hints directly.
     */
    public static final class Builder extends Message.Builder<DisplayHint, Builder> {
      public String key;

      public String display_name;

      public List<SettingHint> settingHints;

      public List<CommandHint> commandHints;

      public Builder() {
        settingHints = Internal.newMutableList();
        commandHints = Internal.newMutableList();
      }

      public Builder key(String key) {
        this.key = key;
        return this;
      }

      public Builder display_name(String display_name) {
        this.display_name = display_name;
        return this;
      }

      /**
       * Rejects null elements, then keeps the caller's list object, so later changes to that list
       * before build() are seen.
       */
      public Builder settingHints(List<SettingHint> settingHints) {
        Internal.checkElementsNotNull(settingHints);
        this.settingHints = settingHints;
        return this;
      }

      public Builder commandHints(List<CommandHint> commandHints) {
        Internal.checkElementsNotNull(commandHints);
        this.commandHints = commandHints;
        return this;
      }

      @Override
      public DisplayHint build() {
        // Only key and display_name are required; the hint lists may stay empty.
        if (key == null
            || display_name == null) {
          throw Internal.missingRequiredFields(key, "key",
              display_name, "display_name");
        }
        return new DisplayHint(key, display_name, settingHints, commandHints, super.buildUnknownFields());
      }
    }

    private static final class ProtoAdapter_DisplayHint extends ProtoAdapter<DisplayHint> {
      ProtoAdapter_DisplayHint() {
        super(FieldEncoding.LENGTH_DELIMITED, DisplayHint.class);
      }

      @Override
      public int encodedSize(DisplayHint value) {
        // Each nested hint costs its own encodedSize plus one key byte and a varint length. A
        // 7-byte CommandHint, for example, costs 9 bytes here.
        return ProtoAdapter.STRING.encodedSizeWithTag(1, value.key)
            + ProtoAdapter.STRING.encodedSizeWithTag(2, value.display_name)
            + SettingHint.ADAPTER.asRepeated().encodedSizeWithTag(3, value.settingHints)
            + CommandHint.ADAPTER.asRepeated().encodedSizeWithTag(4, value.commandHints)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, DisplayHint value) throws IOException {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.key);
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.display_name);
        SettingHint.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.settingHints);
        CommandHint.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.commandHints);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public DisplayHint decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: {
              builder.key(ProtoAdapter.STRING.decode(reader));
              break;
            }
            case 2: {
              builder.display_name(ProtoAdapter.STRING.decode(reader));
              break;
            }
            case 3: {
              // Each tag-3 occurrence decodes one SettingHint through its adapter, which validates
              // it with its own build() before it is appended.
              builder.settingHints.add(SettingHint.ADAPTER.decode(reader));
              break;
            }
            case 4: {
              builder.commandHints.add(CommandHint.ADAPTER.decode(reader));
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
      public DisplayHint redact(DisplayHint value) {
        Builder builder = value.newBuilder();
        // Unlike the leaf adapters, this redacts each nested hint through its own adapter before
        // dropping DisplayHint's unknown bytes, so unknown fields are removed at every level.
        Internal.redactElements(builder.settingHints, SettingHint.ADAPTER);
        Internal.redactElements(builder.commandHints, CommandHint.ADAPTER);
        builder.clearUnknownFields();
        return builder.build();
      }
    }

    /**
     * Links a setting id to a widget type and a precedence. All three fields are required.
     */
    public static final class SettingHint extends AndroidMessage<SettingHint, SettingHint.Builder> {
      public static final ProtoAdapter<SettingHint> ADAPTER = new ProtoAdapter_SettingHint();

      public static final Parcelable.Creator<SettingHint> CREATOR = AndroidMessage.newCreator(ADAPTER);

      private static final long serialVersionUID = 0L;

      public static final Integer DEFAULT_SETTING_ID = 0;

      public static final WidgetType DEFAULT_WIDGET_TYPE = WidgetType.Unknown;

      public static final Integer DEFAULT_PRECEDENCE = 0;

      /**
       * Plain int. Nothing in this class checks it against the ids of Mode.Setting entries.
       */
      @WireField(
          tag = 1,
          adapter = "com.squareup.wire.ProtoAdapter#INT32",
          label = WireField.Label.REQUIRED
      )
      public final Integer setting_id;

      @WireField(
          tag = 2,
          adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$WidgetType#ADAPTER",
          label = WireField.Label.REQUIRED
      )
      public final WidgetType widget_type;

      @WireField(
          tag = 3,
          adapter = "com.squareup.wire.ProtoAdapter#INT32",
          label = WireField.Label.REQUIRED
      )
      public final Integer precedence;

      public SettingHint(Integer setting_id, WidgetType widget_type, Integer precedence) {
        this(setting_id, widget_type, precedence, ByteString.EMPTY);
      }

      public SettingHint(Integer setting_id, WidgetType widget_type, Integer precedence,
          ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.setting_id = setting_id;
        this.widget_type = widget_type;
        this.precedence = precedence;
      }

      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.setting_id = setting_id;
        builder.widget_type = widget_type;
        builder.precedence = precedence;
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SettingHint)) return false;
        SettingHint o = (SettingHint) other;
        return unknownFields().equals(o.unknownFields())
            && setting_id.equals(o.setting_id)
            && widget_type.equals(o.widget_type)
            && precedence.equals(o.precedence);
      }

      @Override
      public int hashCode() {
        int result = hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + setting_id.hashCode();
          result = result * 37 + widget_type.hashCode();
          result = result * 37 + precedence.hashCode();
          hashCode = result;
        }
        return result;
      }

      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", setting_id=").append(setting_id);
        builder.append(", widget_type=").append(widget_type);
        builder.append(", precedence=").append(precedence);
        return builder.replace(0, 2, "SettingHint{").append('}').toString();
      }

      private static final class ProtoAdapter_SettingHint extends ProtoAdapter<SettingHint> {
        ProtoAdapter_SettingHint() {
          super(FieldEncoding.LENGTH_DELIMITED, SettingHint.class);
        }

        @Override
        public int encodedSize(SettingHint value) {
          // Example: setting_id 2, Toggle (wire 9) and precedence 1 take a key byte plus one
          // varint byte each, so 6 bytes in total.
          return ProtoAdapter.INT32.encodedSizeWithTag(1, value.setting_id)
              + WidgetType.ADAPTER.encodedSizeWithTag(2, value.widget_type)
              + ProtoAdapter.INT32.encodedSizeWithTag(3, value.precedence)
              + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, SettingHint value) throws IOException {
          ProtoAdapter.INT32.encodeWithTag(writer, 1, value.setting_id);
          WidgetType.ADAPTER.encodeWithTag(writer, 2, value.widget_type);
          ProtoAdapter.INT32.encodeWithTag(writer, 3, value.precedence);
          writer.writeBytes(value.unknownFields());
        }

        @Override
        public SettingHint decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: {
                builder.setting_id(ProtoAdapter.INT32.decode(reader));
                break;
              }
              case 2: {
                try {
                  builder.widget_type(WidgetType.ADAPTER.decode(reader));
                } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                  // A widget number with no WidgetType constant is kept as an unknown VARINT under
                  // tag 2, and widget_type stays null, so build() below throws.
                  builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                }
                break;
              }
              case 3: {
                builder.precedence(ProtoAdapter.INT32.decode(reader));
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
        public SettingHint redact(SettingHint value) {
          Builder builder = value.newBuilder();
          builder.clearUnknownFields();
          return builder.build();
        }
      }

      public static final class Builder extends Message.Builder<SettingHint, Builder> {
        public Integer setting_id;

        public WidgetType widget_type;

        public Integer precedence;

        public Builder() {
        }

        public Builder setting_id(Integer setting_id) {
          this.setting_id = setting_id;
          return this;
        }

        public Builder widget_type(WidgetType widget_type) {
          this.widget_type = widget_type;
          return this;
        }

        public Builder precedence(Integer precedence) {
          this.precedence = precedence;
          return this;
        }

        @Override
        public SettingHint build() {
          // All three fields must be set. A missing precedence, for example, gives an exception
          // naming just precedence.
          if (setting_id == null
              || widget_type == null
              || precedence == null) {
            throw Internal.missingRequiredFields(setting_id, "setting_id",
                widget_type, "widget_type",
                precedence, "precedence");
          }
          return new SettingHint(setting_id, widget_type, precedence, super.buildUnknownFields());
        }
      }
    }
  }

  /**
   * Pairs a required Blacklist with the conditions that activate it; the activated_by list may be
   * empty.
   */
  public static final class Filter extends AndroidMessage<Filter, Filter.Builder> {
    public static final ProtoAdapter<Filter> ADAPTER = new ProtoAdapter_Filter();

    public static final Parcelable.Creator<Filter> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    /**
     * Required nested message. build() throws when tag 1 never arrived, and a second tag-1
     * occurrence replaces the first one.
     */
    @WireField(
        tag = 1,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Filter$Blacklist#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    public final Blacklist blacklist;

    /**
     * Elements keep their wire order. This class only stores the conditions and never evaluates
     * them.
     */
    @WireField(
        tag = 2,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Filter$ActivatedBy#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<ActivatedBy> activated_by;

    public Filter(Blacklist blacklist, List<ActivatedBy> activated_by) {
      this(blacklist, activated_by, ByteString.EMPTY);
    }

    public Filter(Blacklist blacklist, List<ActivatedBy> activated_by, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.blacklist = blacklist;
      this.activated_by = Internal.immutableCopyOf("activated_by", activated_by);
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.blacklist = blacklist;
      builder.activated_by = Internal.copyOf("activated_by", activated_by);
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Filter)) return false;
      Filter o = (Filter) other;
      // blacklist is compared by Blacklist.equals, so its setting id, its values list and its
      // unknown bytes must all match.
      return unknownFields().equals(o.unknownFields())
          && blacklist.equals(o.blacklist)
          && activated_by.equals(o.activated_by);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + blacklist.hashCode();
        result = result * 37 + activated_by.hashCode();
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(", blacklist=").append(blacklist);
      if (!activated_by.isEmpty()) builder.append(", activated_by=").append(activated_by);
      return builder.replace(0, 2, "Filter{").append('}').toString();
    }

    /**
     * Condition made of two required ints. Both are written unconditionally, so even a
     * setting_value of 0 is encoded, as 2 bytes under tag 2.
     */
    public static final class ActivatedBy extends AndroidMessage<ActivatedBy, ActivatedBy.Builder> {
      public static final ProtoAdapter<ActivatedBy> ADAPTER = new ProtoAdapter_ActivatedBy();

      public static final Parcelable.Creator<ActivatedBy> CREATOR = AndroidMessage.newCreator(ADAPTER);

      private static final long serialVersionUID = 0L;

      public static final Integer DEFAULT_SETTING_ID = 0;

      public static final Integer DEFAULT_SETTING_VALUE = 0;

      /**
       * The blacklist is based on the setting_id value
       * of another settings in the mms.
       */
      @WireField(
          tag = 1,
          adapter = "com.squareup.wire.ProtoAdapter#INT32",
          label = WireField.Label.REQUIRED
      )
      public final Integer setting_id;

      /**
       * The blacklist will trigger when the setting value
       * equals the value listed here.
       */
      @WireField(
          tag = 2,
          adapter = "com.squareup.wire.ProtoAdapter#INT32",
          label = WireField.Label.REQUIRED
      )
      public final Integer setting_value;

      public ActivatedBy(Integer setting_id, Integer setting_value) {
        this(setting_id, setting_value, ByteString.EMPTY);
      }

      public ActivatedBy(Integer setting_id, Integer setting_value, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.setting_id = setting_id;
        this.setting_value = setting_value;
      }

      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.setting_id = setting_id;
        builder.setting_value = setting_value;
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ActivatedBy)) return false;
        ActivatedBy o = (ActivatedBy) other;
        // Both ints are compared by value, together with the unknown bytes.
        return unknownFields().equals(o.unknownFields())
            && setting_id.equals(o.setting_id)
            && setting_value.equals(o.setting_value);
      }

      @Override
      public int hashCode() {
        int result = hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + setting_id.hashCode();
          result = result * 37 + setting_value.hashCode();
          hashCode = result;
        }
        return result;
      }

      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", setting_id=").append(setting_id);
        builder.append(", setting_value=").append(setting_value);
        return builder.replace(0, 2, "ActivatedBy{").append('}').toString();
      }

      private static final class ProtoAdapter_ActivatedBy extends ProtoAdapter<ActivatedBy> {
        ProtoAdapter_ActivatedBy() {
          super(FieldEncoding.LENGTH_DELIMITED, ActivatedBy.class);
        }

        @Override
        public int encodedSize(ActivatedBy value) {
          // Example: setting_id 3 and setting_value 0 take 2 bytes each, so 4 bytes plus any
          // unknown bytes.
          return ProtoAdapter.INT32.encodedSizeWithTag(1, value.setting_id)
              + ProtoAdapter.INT32.encodedSizeWithTag(2, value.setting_value)
              + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ActivatedBy value) throws IOException {
          ProtoAdapter.INT32.encodeWithTag(writer, 1, value.setting_id);
          ProtoAdapter.INT32.encodeWithTag(writer, 2, value.setting_value);
          writer.writeBytes(value.unknownFields());
        }

        @Override
        public ActivatedBy decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: {
                builder.setting_id(ProtoAdapter.INT32.decode(reader));
                break;
              }
              case 2: {
                builder.setting_value(ProtoAdapter.INT32.decode(reader));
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
        public ActivatedBy redact(ActivatedBy value) {
          Builder builder = value.newBuilder();
          builder.clearUnknownFields();
          return builder.build();
        }
      }

      public static final class Builder extends Message.Builder<ActivatedBy, Builder> {
        public Integer setting_id;

        public Integer setting_value;

        public Builder() {
        }

        public Builder setting_id(Integer setting_id) {
          this.setting_id = setting_id;
          return this;
        }

        public Builder setting_value(Integer setting_value) {
          this.setting_value = setting_value;
          return this;
        }

        @Override
        public ActivatedBy build() {
          if (setting_id == null
              || setting_value == null) {
            throw Internal.missingRequiredFields(setting_id, "setting_id",
                setting_value, "setting_value");
          }
          return new ActivatedBy(setting_id, setting_value, super.buildUnknownFields());
        }
      }
    }

    /**
     * A setting id with the list of values it covers. Only setting_id is required, and an empty
     * values list is accepted.
     */
    public static final class Blacklist extends AndroidMessage<Blacklist, Blacklist.Builder> {
      public static final ProtoAdapter<Blacklist> ADAPTER = new ProtoAdapter_Blacklist();

      public static final Parcelable.Creator<Blacklist> CREATOR = AndroidMessage.newCreator(ADAPTER);

      private static final long serialVersionUID = 0L;

      public static final Integer DEFAULT_SETTING_ID = 0;

      @WireField(
          tag = 1,
          adapter = "com.squareup.wire.ProtoAdapter#INT32",
          label = WireField.Label.REQUIRED
      )
      public final Integer setting_id;

      /**
       * Written by asRepeated as one tag-2 entry per value. Duplicates and order are kept as
       * given.
       */
      @WireField(
          tag = 2,
          adapter = "com.squareup.wire.ProtoAdapter#INT32",
          label = WireField.Label.REPEATED
      )
      public final List<Integer> values;

      public Blacklist(Integer setting_id, List<Integer> values) {
        this(setting_id, values, ByteString.EMPTY);
      }

      public Blacklist(Integer setting_id, List<Integer> values, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.setting_id = setting_id;
        this.values = Internal.immutableCopyOf("values", values);
      }

      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.setting_id = setting_id;
        builder.values = Internal.copyOf("values", values);
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Blacklist)) return false;
        Blacklist o = (Blacklist) other;
        return unknownFields().equals(o.unknownFields())
            && setting_id.equals(o.setting_id)
            && values.equals(o.values);
      }

      @Override
      public int hashCode() {
        int result = hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + setting_id.hashCode();
          result = result * 37 + values.hashCode();
          hashCode = result;
        }
        return result;
      }

      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", setting_id=").append(setting_id);
        if (!values.isEmpty()) builder.append(", values=").append(values);
        return builder.replace(0, 2, "Blacklist{").append('}').toString();
      }

      private static final class ProtoAdapter_Blacklist extends ProtoAdapter<Blacklist> {
        ProtoAdapter_Blacklist() {
          super(FieldEncoding.LENGTH_DELIMITED, Blacklist.class);
        }

        @Override
        public int encodedSize(Blacklist value) {
          // Example: setting_id 4 with values [1, 2, 300] gives 2 + 2 + 2 + 3 = 9 bytes, because
          // 300 needs a 2-byte varint.
          return ProtoAdapter.INT32.encodedSizeWithTag(1, value.setting_id)
              + ProtoAdapter.INT32.asRepeated().encodedSizeWithTag(2, value.values)
              + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Blacklist value) throws IOException {
          ProtoAdapter.INT32.encodeWithTag(writer, 1, value.setting_id);
          ProtoAdapter.INT32.asRepeated().encodeWithTag(writer, 2, value.values);
          writer.writeBytes(value.unknownFields());
        }

        @Override
        public Blacklist decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: {
                builder.setting_id(ProtoAdapter.INT32.decode(reader));
                break;
              }
              case 2: {
                // Each tag-2 occurrence appends one int, so repeated values stay as separate
                // entries.
                builder.values.add(ProtoAdapter.INT32.decode(reader));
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
        public Blacklist redact(Blacklist value) {
          Builder builder = value.newBuilder();
          builder.clearUnknownFields();
          return builder.build();
        }
      }

      public static final class Builder extends Message.Builder<Blacklist, Builder> {
        public Integer setting_id;

        public List<Integer> values;

        public Builder() {
          // The list starts empty, so a Blacklist decoded with no tag-2 entries builds with an
          // empty values list.
          values = Internal.newMutableList();
        }

        public Builder setting_id(Integer setting_id) {
          this.setting_id = setting_id;
          return this;
        }

        public Builder values(List<Integer> values) {
          Internal.checkElementsNotNull(values);
          this.values = values;
          return this;
        }

        @Override
        public Blacklist build() {
          // Only setting_id is checked. values is never null here, because the constructor set it
          // and the values setter is the only way to replace it.
          if (setting_id == null) {
            throw Internal.missingRequiredFields(setting_id, "setting_id");
          }
          return new Blacklist(setting_id, values, super.buildUnknownFields());
        }
      }
    }

    /**
     * Codec for one Filter. It delegates the blacklist and each condition to their adapters, which
     * write each of them as a length-delimited nested message.
     */
    private static final class ProtoAdapter_Filter extends ProtoAdapter<Filter> {
      ProtoAdapter_Filter() {
        super(FieldEncoding.LENGTH_DELIMITED, Filter.class);
      }

      @Override
      public int encodedSize(Filter value) {
        return Blacklist.ADAPTER.encodedSizeWithTag(1, value.blacklist)
            + ActivatedBy.ADAPTER.asRepeated().encodedSizeWithTag(2, value.activated_by)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, Filter value) throws IOException {
        Blacklist.ADAPTER.encodeWithTag(writer, 1, value.blacklist);
        ActivatedBy.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.activated_by);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public Filter decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: {
              // A second tag-1 occurrence replaces the first Blacklist instead of merging with it,
              // because the setter only assigns.
              builder.blacklist(Blacklist.ADAPTER.decode(reader));
              break;
            }
            case 2: {
              builder.activated_by.add(ActivatedBy.ADAPTER.decode(reader));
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
      public Filter redact(Filter value) {
        Builder builder = value.newBuilder();
        // Redacts the nested blacklist, which drops its unknown bytes, and each ActivatedBy, then
        // clears Filter's own unknown bytes. blacklist must be non-null here, since
        // Blacklist.ADAPTER.redact reads its fields.
        builder.blacklist = Blacklist.ADAPTER.redact(builder.blacklist);
        Internal.redactElements(builder.activated_by, ActivatedBy.ADAPTER);
        builder.clearUnknownFields();
        return builder.build();
      }
    }

    public static final class Builder extends Message.Builder<Filter, Builder> {
      public Blacklist blacklist;

      public List<ActivatedBy> activated_by;

      public Builder() {
        activated_by = Internal.newMutableList();
      }

      public Builder blacklist(Blacklist blacklist) {
        this.blacklist = blacklist;
        return this;
      }

      public Builder activated_by(List<ActivatedBy> activated_by) {
        Internal.checkElementsNotNull(activated_by);
        this.activated_by = activated_by;
        return this;
      }

      @Override
      public Filter build() {
        // Only blacklist is required, and activated_by may be empty.
        if (blacklist == null) {
          throw Internal.missingRequiredFields(blacklist, "blacklist");
        }
        return new Filter(blacklist, activated_by, super.buildUnknownFields());
      }
    }
  }

  /**
   * A mode with its required path segment, display name and int value, plus the settings available
   * in it; the settings list may be empty.
   */
  public static final class Mode extends AndroidMessage<Mode, Mode.Builder> {
    public static final ProtoAdapter<Mode> ADAPTER = new ProtoAdapter_Mode();

    public static final Parcelable.Creator<Mode> CREATOR = AndroidMessage.newCreator(ADAPTER);

    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_PATH_SEGMENT = "";

    public static final String DEFAULT_DISPLAY_NAME = "";

    public static final Integer DEFAULT_VALUE = 0;

    /**
     * Portal api url path segment
     */
    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    public final String path_segment;

    /**
     * description of mode from the user prospective so 'app' can render string
     */
    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    public final String display_name;

    /**
     * cur_value portal api equivalent
     */
    @WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        label = WireField.Label.REQUIRED
    )
    public final Integer value;

    /**
     * each value needs these settings for gets and sets
     */
    @WireField(
        tag = 4,
        adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Mode$Setting#ADAPTER",
        label = WireField.Label.REPEATED
    )
    public final List<Setting> settings;

    /**
     * Supplies empty unknown bytes. path_segment, display_name and value must be non-null, because
     * equals, hashCode and encode dereference them.
     */
    public Mode(String path_segment, String display_name, Integer value, List<Setting> settings) {
      this(path_segment, display_name, value, settings, ByteString.EMPTY);
    }

    public Mode(String path_segment, String display_name, Integer value, List<Setting> settings,
        ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.path_segment = path_segment;
      this.display_name = display_name;
      this.value = value;
      // Only settings goes through immutableCopyOf; the three scalars are stored as passed.
      this.settings = Internal.immutableCopyOf("settings", settings);
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.path_segment = path_segment;
      builder.display_name = display_name;
      builder.value = value;
      builder.settings = Internal.copyOf("settings", settings);
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Mode)) return false;
      Mode o = (Mode) other;
      return unknownFields().equals(o.unknownFields())
          && path_segment.equals(o.path_segment)
          && display_name.equals(o.display_name)
          && value.equals(o.value)
          && settings.equals(o.settings);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + path_segment.hashCode();
        result = result * 37 + display_name.hashCode();
        result = result * 37 + value.hashCode();
        result = result * 37 + settings.hashCode();
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(", path_segment=").append(path_segment);
      builder.append(", display_name=").append(display_name);
      builder.append(", value=").append(value);
      if (!settings.isEmpty()) builder.append(", settings=").append(settings);
      return builder.replace(0, 2, "Mode{").append('}').toString();
    }

    /**
     * One setting inside a mode. path_segment, display_name and the numeric id are required, and
     * options lists the selectable values.
     */
    public static final class Setting extends AndroidMessage<Setting, Setting.Builder> {
      public static final ProtoAdapter<Setting> ADAPTER = new ProtoAdapter_Setting();

      public static final Parcelable.Creator<Setting> CREATOR = AndroidMessage.newCreator(ADAPTER);

      private static final long serialVersionUID = 0L;

      public static final String DEFAULT_PATH_SEGMENT = "";

      public static final String DEFAULT_DISPLAY_NAME = "";

      public static final Integer DEFAULT_ID = 0;

      @WireField(
          tag = 1,
          adapter = "com.squareup.wire.ProtoAdapter#STRING",
          label = WireField.Label.REQUIRED
      )
      public final String path_segment;

      @WireField(
          tag = 2,
          adapter = "com.squareup.wire.ProtoAdapter#STRING",
          label = WireField.Label.REQUIRED
      )
      public final String display_name;

      /**
       * Required int. This class does not check that ids are unique within a mode.
       */
      @WireField(
          tag = 3,
          adapter = "com.squareup.wire.ProtoAdapter#INT32",
          label = WireField.Label.REQUIRED
      )
      public final Integer id;

      /**
       * Options keep their wire order. Duplicate values from the bytes are kept, since nothing
       * here checks that they differ.
       */
      @WireField(
          tag = 4,
          adapter = "com.torterex.wsdk.domain.camera.network.dto.settings.Settings$Mode$Setting$SettingOption#ADAPTER",
          label = WireField.Label.REPEATED
      )
      public final List<SettingOption> options;

      public Setting(String path_segment, String display_name, Integer id,
          List<SettingOption> options) {
        this(path_segment, display_name, id, options, ByteString.EMPTY);
      }

      public Setting(String path_segment, String display_name, Integer id,
          List<SettingOption> options, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.path_segment = path_segment;
        this.display_name = display_name;
        this.id = id;
        this.options = Internal.immutableCopyOf("options", options);
      }

      @Override
      public Builder newBuilder() {
        Builder builder = new Builder();
        builder.path_segment = path_segment;
        builder.display_name = display_name;
        builder.id = id;
        builder.options = Internal.copyOf("options", options);
        builder.addUnknownFields(unknownFields());
        return builder;
      }

      @Override
      public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Setting)) return false;
        Setting o = (Setting) other;
        return unknownFields().equals(o.unknownFields())
            && path_segment.equals(o.path_segment)
            && display_name.equals(o.display_name)
            && id.equals(o.id)
            && options.equals(o.options);
      }

      @Override
      public int hashCode() {
        int result = hashCode;
        if (result == 0) {
          result = unknownFields().hashCode();
          result = result * 37 + path_segment.hashCode();
          result = result * 37 + display_name.hashCode();
          result = result * 37 + id.hashCode();
          result = result * 37 + options.hashCode();
          hashCode = result;
        }
        return result;
      }

      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", path_segment=").append(path_segment);
        builder.append(", display_name=").append(display_name);
        builder.append(", id=").append(id);
        if (!options.isEmpty()) builder.append(", options=").append(options);
        return builder.replace(0, 2, "Setting{").append('}').toString();
      }

      private static final class ProtoAdapter_Setting extends ProtoAdapter<Setting> {
        ProtoAdapter_Setting() {
          super(FieldEncoding.LENGTH_DELIMITED, Setting.class);
        }

        @Override
        public int encodedSize(Setting value) {
          return ProtoAdapter.STRING.encodedSizeWithTag(1, value.path_segment)
              + ProtoAdapter.STRING.encodedSizeWithTag(2, value.display_name)
              + ProtoAdapter.INT32.encodedSizeWithTag(3, value.id)
              + SettingOption.ADAPTER.asRepeated().encodedSizeWithTag(4, value.options)
              + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Setting value) throws IOException {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.path_segment);
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.display_name);
          ProtoAdapter.INT32.encodeWithTag(writer, 3, value.id);
          SettingOption.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.options);
          writer.writeBytes(value.unknownFields());
        }

        @Override
        public Setting decode(ProtoReader reader) throws IOException {
          Builder builder = new Builder();
          long token = reader.beginMessage();
          for (int tag; (tag = reader.nextTag()) != -1;) {
            switch (tag) {
              case 1: {
                builder.path_segment(ProtoAdapter.STRING.decode(reader));
                break;
              }
              case 2: {
                builder.display_name(ProtoAdapter.STRING.decode(reader));
                break;
              }
              case 3: {
                builder.id(ProtoAdapter.INT32.decode(reader));
                break;
              }
              case 4: {
                // Each tag-4 occurrence decodes one SettingOption, which must have both its fields
                // for its build() to succeed.
                builder.options.add(SettingOption.ADAPTER.decode(reader));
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
        public Setting redact(Setting value) {
          Builder builder = value.newBuilder();
          // Redacts each option, dropping its unknown bytes, before clearing this setting's own
          // unknown bytes.
          Internal.redactElements(builder.options, SettingOption.ADAPTER);
          builder.clearUnknownFields();
          return builder.build();
        }
      }

      public static final class Builder extends Message.Builder<Setting, Builder> {
        public String path_segment;

        public String display_name;

        public Integer id;

        public List<SettingOption> options;

        public Builder() {
          options = Internal.newMutableList();
        }

        public Builder path_segment(String path_segment) {
          this.path_segment = path_segment;
          return this;
        }

        public Builder display_name(String display_name) {
          this.display_name = display_name;
          return this;
        }

        public Builder id(Integer id) {
          this.id = id;
          return this;
        }

        public Builder options(List<SettingOption> options) {
          Internal.checkElementsNotNull(options);
          this.options = options;
          return this;
        }

        @Override
        public Setting build() {
          // The three scalars are required. A setting with no options passes, leaving the options
          // list empty.
          if (path_segment == null
              || display_name == null
              || id == null) {
            throw Internal.missingRequiredFields(path_segment, "path_segment",
                display_name, "display_name",
                id, "id");
          }
          return new Setting(path_segment, display_name, id, options, super.buildUnknownFields());
        }
      }

      /**
       * Leaf message: a display name and its int value, both required.
       */
      public static final class SettingOption extends AndroidMessage<SettingOption, SettingOption.Builder> {
        public static final ProtoAdapter<SettingOption> ADAPTER = new ProtoAdapter_SettingOption();

        public static final Parcelable.Creator<SettingOption> CREATOR = AndroidMessage.newCreator(ADAPTER);

        private static final long serialVersionUID = 0L;

        public static final String DEFAULT_DISPLAY_NAME = "";

        public static final Integer DEFAULT_VALUE = 0;

        @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
        )
        public final String display_name;

        @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
        )
        public final Integer value;

        public SettingOption(String display_name, Integer value) {
          this(display_name, value, ByteString.EMPTY);
        }

        public SettingOption(String display_name, Integer value, ByteString unknownFields) {
          super(ADAPTER, unknownFields);
          this.display_name = display_name;
          this.value = value;
        }

        @Override
        public Builder newBuilder() {
          Builder builder = new Builder();
          builder.display_name = display_name;
          builder.value = value;
          builder.addUnknownFields(unknownFields());
          return builder;
        }

        @Override
        public boolean equals(Object other) {
          if (other == this) return true;
          if (!(other instanceof SettingOption)) return false;
          SettingOption o = (SettingOption) other;
          return unknownFields().equals(o.unknownFields())
              && display_name.equals(o.display_name)
              && value.equals(o.value);
        }

        @Override
        public int hashCode() {
          int result = hashCode;
          if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + display_name.hashCode();
            result = result * 37 + value.hashCode();
            hashCode = result;
          }
          return result;
        }

        @Override
        public String toString() {
          StringBuilder builder = new StringBuilder();
          builder.append(", display_name=").append(display_name);
          builder.append(", value=").append(value);
          return builder.replace(0, 2, "SettingOption{").append('}').toString();
        }

        private static final class ProtoAdapter_SettingOption extends ProtoAdapter<SettingOption> {
          ProtoAdapter_SettingOption() {
            super(FieldEncoding.LENGTH_DELIMITED, SettingOption.class);
          }

          @Override
          public int encodedSize(SettingOption value) {
            // Example: display_name "4K" and value 300 take 1 + 1 + 2 bytes for the string and 1 +
            // 2 for the varint, 7 bytes in total. Nested in a Setting under tag 4, the option
            // costs 9.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.display_name)
                + ProtoAdapter.INT32.encodedSizeWithTag(2, value.value)
                + value.unknownFields().size();
          }

          @Override
          public void encode(ProtoWriter writer, SettingOption value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.display_name);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.value);
            writer.writeBytes(value.unknownFields());
          }

          @Override
          public SettingOption decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
              switch (tag) {
                case 1: {
                  builder.display_name(ProtoAdapter.STRING.decode(reader));
                  break;
                }
                case 2: {
                  builder.value(ProtoAdapter.INT32.decode(reader));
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
          public SettingOption redact(SettingOption value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
          }
        }

        public static final class Builder extends Message.Builder<SettingOption, Builder> {
          public String display_name;

          public Integer value;

          public Builder() {
          }

          public Builder display_name(String display_name) {
            this.display_name = display_name;
            return this;
          }

          public Builder value(Integer value) {
            this.value = value;
            return this;
          }

          @Override
          public SettingOption build() {
            // Both fields are required. Since this is the deepest level, a failure here aborts the
            // decode of every enclosing message up to Settings.
            if (display_name == null
                || value == null) {
              throw Internal.missingRequiredFields(display_name, "display_name",
                  value, "value");
            }
            return new SettingOption(display_name, value, super.buildUnknownFields());
          }
        }
      }
    }

    /**
     * Codec for one Mode. It encodes the scalars and then each Setting through Setting.ADAPTER,
     * which in turn encodes its options.
     */
    private static final class ProtoAdapter_Mode extends ProtoAdapter<Mode> {
      ProtoAdapter_Mode() {
        super(FieldEncoding.LENGTH_DELIMITED, Mode.class);
      }

      @Override
      public int encodedSize(Mode value) {
        return ProtoAdapter.STRING.encodedSizeWithTag(1, value.path_segment)
            + ProtoAdapter.STRING.encodedSizeWithTag(2, value.display_name)
            + ProtoAdapter.INT32.encodedSizeWithTag(3, value.value)
            + Setting.ADAPTER.asRepeated().encodedSizeWithTag(4, value.settings)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, Mode value) throws IOException {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.path_segment);
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.display_name);
        ProtoAdapter.INT32.encodeWithTag(writer, 3, value.value);
        // Settings are written in list order, one length-delimited tag-4 entry each, with their
        // options nested inside.
        Setting.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.settings);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public Mode decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: {
              builder.path_segment(ProtoAdapter.STRING.decode(reader));
              break;
            }
            case 2: {
              builder.display_name(ProtoAdapter.STRING.decode(reader));
              break;
            }
            case 3: {
              builder.value(ProtoAdapter.INT32.decode(reader));
              break;
            }
            case 4: {
              // Each Setting is decoded by its own adapter, which reads its options in turn. A
              // failure at any depth, such as a SettingOption missing its value, aborts the whole
              // Mode.
              builder.settings.add(Setting.ADAPTER.decode(reader));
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
      public Mode redact(Mode value) {
        Builder builder = value.newBuilder();
        // Redaction walks down through Setting and SettingOption, clearing unknown bytes at each
        // level before clearing Mode's own.
        Internal.redactElements(builder.settings, Setting.ADAPTER);
        builder.clearUnknownFields();
        return builder.build();
      }
    }

    public static final class Builder extends Message.Builder<Mode, Builder> {
      public String path_segment;

      public String display_name;

      public Integer value;

      public List<Setting> settings;

      public Builder() {
        settings = Internal.newMutableList();
      }

      public Builder path_segment(String path_segment) {
        this.path_segment = path_segment;
        return this;
      }

      public Builder display_name(String display_name) {
        this.display_name = display_name;
        return this;
      }

      public Builder value(Integer value) {
        this.value = value;
        return this;
      }

      public Builder settings(List<Setting> settings) {
        Internal.checkElementsNotNull(settings);
        this.settings = settings;
        return this;
      }

      @Override
      public Mode build() {
        // The three scalars are required, and the settings list may be empty.
        if (path_segment == null
            || display_name == null
            || value == null) {
          throw Internal.missingRequiredFields(path_segment, "path_segment",
              display_name, "display_name",
              value, "value");
        }
        return new Mode(path_segment, display_name, value, settings, super.buildUnknownFields());
      }
    }
  }

  /**
   * Shared by Command and SettingHint, whose decode methods both catch unknown numbers for their
   * widget field. The numbers run from 0 to 9 with no gaps.
   */
  public enum WidgetType implements WireEnum {
    /**
     * no widget type supplied
     */
    Unknown(0),

    /**
     * No widget needed.
     */
    Empty(1),

    /**
     * application is 'hinted' to load this setting by loading
     * the webview e2e including any supplied args
     */
    WebView(2),

    /**
     * display widget that allows general text data to be entered or displayed
     */
    EditText(3),

    /**
     * display widget that allows for triggering an editext popup on a click
     */
    Button(4),

    /**
     * display widget that only allows for the text data to be displayed or edited
     */
    ReadOnly(5),

    /**
     * child widget type
     */
    Child(6),

    /**
     * display widget as a select dropdown list
     */
    Select(7),

    /**
     * widget that displays the option as a slider
     */
    Slider(8),

    /**
     * widget that displays the option as a toggle switch
     */
    Toggle(9);

    /**
     * Built by Wire's newEnumAdapter from this enum. It writes getValue() as a varint and decodes
     * through fromValue, throwing EnumConstantNotFoundException when fromValue returns null.
     */
    public static final ProtoAdapter<WidgetType> ADAPTER = ProtoAdapter.newEnumAdapter(WidgetType.class);

    private final int value;

    WidgetType(int value) {
      this.value = value;
    }

    /**
     * Only 0 to 9 map to constants; fromValue(10), for example, returns null.
     */
    public static WidgetType fromValue(int value) {
      switch (value) {
        case 0: return Unknown;
        case 1: return Empty;
        case 2: return WebView;
        case 3: return EditText;
        case 4: return Button;
        case 5: return ReadOnly;
        case 6: return Child;
        case 7: return Select;
        case 8: return Slider;
        case 9: return Toggle;
        default: return null;
      }
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  /**
   * Codec for the root message. It drives the whole tree by handing each list element to the
   * adapter for its type.
   */
  private static final class ProtoAdapter_Settings extends ProtoAdapter<Settings> {
    ProtoAdapter_Settings() {
      super(FieldEncoding.LENGTH_DELIMITED, Settings.class);
    }

    @Override
    public int encodedSize(Settings value) {
      // Only the three version ints always count; empty lists add 0. Example: versions 1, 0 and 2
      // with every list empty give 6 bytes, two per field.
      return ProtoAdapter.INT32.encodedSizeWithTag(1, value.version_major)
          + ProtoAdapter.INT32.encodedSizeWithTag(2, value.version_minor)
          + ProtoAdapter.INT32.encodedSizeWithTag(3, value.schema_version)
          + DisplayHint.ADAPTER.asRepeated().encodedSizeWithTag(4, value.displayHints)
          + Mode.ADAPTER.asRepeated().encodedSizeWithTag(5, value.modes)
          + Filter.ADAPTER.asRepeated().encodedSizeWithTag(6, value.filters)
          + Command.ADAPTER.asRepeated().encodedSizeWithTag(7, value.commands)
          + ModeMap.ADAPTER.asRepeated().encodedSizeWithTag(8, value.modeMaps)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Settings value) throws IOException {
      // Writes the versions first, then each list in tag order, then the unknown bytes, matching
      // the terms in encodedSize.
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.version_major);
      ProtoAdapter.INT32.encodeWithTag(writer, 2, value.version_minor);
      ProtoAdapter.INT32.encodeWithTag(writer, 3, value.schema_version);
      DisplayHint.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.displayHints);
      Mode.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.modes);
      Filter.ADAPTER.asRepeated().encodeWithTag(writer, 6, value.filters);
      Command.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.commands);
      ModeMap.ADAPTER.asRepeated().encodeWithTag(writer, 8, value.modeMaps);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Settings decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Repeated tags 4 to 8 may be interleaved on the wire. Each one is appended to its own list,
      // so the relative order within each list is kept.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            builder.version_major(ProtoAdapter.INT32.decode(reader));
            break;
          }
          case 2: {
            builder.version_minor(ProtoAdapter.INT32.decode(reader));
            break;
          }
          case 3: {
            builder.schema_version(ProtoAdapter.INT32.decode(reader));
            break;
          }
          case 4: {
            builder.displayHints.add(DisplayHint.ADAPTER.decode(reader));
            break;
          }
          case 5: {
            builder.modes.add(Mode.ADAPTER.decode(reader));
            break;
          }
          case 6: {
            builder.filters.add(Filter.ADAPTER.decode(reader));
            break;
          }
          case 7: {
            builder.commands.add(Command.ADAPTER.decode(reader));
            break;
          }
          case 8: {
            builder.modeMaps.add(ModeMap.ADAPTER.decode(reader));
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
      // A missing version field is detected only here, after all nested elements have already been
      // decoded and validated.
      return builder.build();
    }

    @Override
    public Settings redact(Settings value) {
      // Redacts every element of all five lists through their adapters, then clears the root's
      // unknown bytes. The version ints are kept because none of them is marked redacted.
      Builder builder = value.newBuilder();
      Internal.redactElements(builder.displayHints, DisplayHint.ADAPTER);
      Internal.redactElements(builder.modes, Mode.ADAPTER);
      Internal.redactElements(builder.filters, Filter.ADAPTER);
      Internal.redactElements(builder.commands, Command.ADAPTER);
      Internal.redactElements(builder.modeMaps, ModeMap.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Root builder. Decode appends to its lists directly, while callers can replace whole lists
   * through the setters.
   */
  public static final class Builder extends Message.Builder<Settings, Builder> {
    public Integer version_major;

    public Integer version_minor;

    public Integer schema_version;

    public List<DisplayHint> displayHints;

    public List<Mode> modes;

    public List<Filter> filters;

    public List<Command> commands;

    public List<ModeMap> modeMaps;

    /**
     * All five lists start empty and mutable, so decode can append to them and a hand-built
     * Settings may leave any of them unset.
     */
    public Builder() {
      displayHints = Internal.newMutableList();
      modes = Internal.newMutableList();
      filters = Internal.newMutableList();
      commands = Internal.newMutableList();
      modeMaps = Internal.newMutableList();
    }

    public Builder version_major(Integer version_major) {
      this.version_major = version_major;
      return this;
    }

    public Builder version_minor(Integer version_minor) {
      this.version_minor = version_minor;
      return this;
    }

    public Builder schema_version(Integer schema_version) {
      this.schema_version = schema_version;
      return this;
    }

    /**
     * Rejects lists with null elements, then keeps the caller's list object itself, so changes
     * made to it before build() reach the Settings.
     */
    public Builder displayHints(List<DisplayHint> displayHints) {
      Internal.checkElementsNotNull(displayHints);
      this.displayHints = displayHints;
      return this;
    }

    public Builder modes(List<Mode> modes) {
      Internal.checkElementsNotNull(modes);
      this.modes = modes;
      return this;
    }

    public Builder filters(List<Filter> filters) {
      Internal.checkElementsNotNull(filters);
      this.filters = filters;
      return this;
    }

    public Builder commands(List<Command> commands) {
      Internal.checkElementsNotNull(commands);
      this.commands = commands;
      return this;
    }

    public Builder modeMaps(List<ModeMap> modeMaps) {
      Internal.checkElementsNotNull(modeMaps);
      this.modeMaps = modeMaps;
      return this;
    }

    @Override
    public Settings build() {
      // Only the three version ints are checked. The lists are never null here, because the
      // constructor created them and the setters only replace them.
      if (version_major == null
          || version_minor == null
          || schema_version == null) {
        throw Internal.missingRequiredFields(version_major, "version_major",
            version_minor, "version_minor",
            schema_version, "schema_version");
      }
      return new Settings(version_major, version_minor, schema_version, displayHints, modes, filters, commands, modeMaps, super.buildUnknownFields());
    }
  }
}
