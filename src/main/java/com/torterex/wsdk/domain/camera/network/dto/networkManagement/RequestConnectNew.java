/*
 * Models a request holding a network name, a password, optional address settings kept as raw bytes
 * and an optional preference flag, and converts it to and from protobuf bytes through ADAPTER.
 * Instances are immutable: Builder collects the values, and build() refuses to produce an instance
 * unless ssid and password are both set. ADAPTER's encodedSize and encode write the same fields
 * under the same null checks. decode fills a Builder tag by tag, and the Parcelable CREATOR reuses
 * ADAPTER. Fields with tags outside 1 to 8 survive a decode and re-encode as unknownFields.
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

public final class RequestConnectNew extends AndroidMessage<RequestConnectNew, RequestConnectNew.Builder> {
  /**
   * The single shared codec. It must be initialised before CREATOR, which passes it to newCreator,
   * and the declaration order guarantees this.
   */
  public static final ProtoAdapter<RequestConnectNew> ADAPTER = new ProtoAdapter_RequestConnectNew();

  /**
   * Parcels carry the protobuf encoding produced by ADAPTER, so parcelling and wire transfer share
   * one byte format.
   */
  public static final Parcelable.Creator<RequestConnectNew> CREATOR = AndroidMessage.newCreator(ADAPTER);

  private static final long serialVersionUID = 0L;

  /**
   * Neither Builder nor decode applies the DEFAULT_ constants, so an absent field stays null; for
   * example, a message without tag 3 decodes with static_ip null.
   */
  public static final String DEFAULT_SSID = "";

  public static final String DEFAULT_PASSWORD = "";

  public static final ByteString DEFAULT_STATIC_IP = ByteString.EMPTY;

  public static final ByteString DEFAULT_GATEWAY = ByteString.EMPTY;

  public static final ByteString DEFAULT_SUBNET = ByteString.EMPTY;

  public static final ByteString DEFAULT_DNS_PRIMARY = ByteString.EMPTY;

  public static final ByteString DEFAULT_DNS_SECONDARY = ByteString.EMPTY;

  public static final Boolean DEFAULT_SET_TO_LEAST_PREFERRED_AP = false;

  /**
   * Required 
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String ssid;

  /**
   * Required 
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String password;

  /**
   * This field and the four ByteString fields after it are carried as opaque bytes, and this class
   * never parses them or checks their length. Null means absent and leaves the tag out of the
   * output.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString static_ip;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString gateway;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString subnet;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString dns_primary;

  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString dns_secondary;

  /**
   * encode writes this flag whenever it is non-null, so false is sent on the wire while null is
   * not.
   */
  @WireField(
      tag = 8,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean set_to_least_preferred_ap;

  /**
   * Passes empty unknown fields. Neither constructor checks ssid or password for null, although
   * equals and hashCode dereference both.
   */
  public RequestConnectNew(String ssid, String password, ByteString static_ip, ByteString gateway,
      ByteString subnet, ByteString dns_primary, ByteString dns_secondary,
      Boolean set_to_least_preferred_ap) {
    this(ssid, password, static_ip, gateway, subnet, dns_primary, dns_secondary, set_to_least_preferred_ap, ByteString.EMPTY);
  }

  /**
   * unknownFields holds the already-encoded bytes of fields this class does not model; encode
   * appends them unchanged after the known fields.
   */
  public RequestConnectNew(String ssid, String password, ByteString static_ip, ByteString gateway,
      ByteString subnet, ByteString dns_primary, ByteString dns_secondary,
      Boolean set_to_least_preferred_ap, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.ssid = ssid;
    this.password = password;
    this.static_ip = static_ip;
    this.gateway = gateway;
    this.subnet = subnet;
    this.dns_primary = dns_primary;
    this.dns_secondary = dns_secondary;
    this.set_to_least_preferred_ap = set_to_least_preferred_ap;
  }

  /**
   * Copies every field plus the unknown fields, so newBuilder().build() yields an equal message;
   * redact builds on this copy.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.ssid = ssid;
    builder.password = password;
    builder.static_ip = static_ip;
    builder.gateway = gateway;
    builder.subnet = subnet;
    builder.dns_primary = dns_primary;
    builder.dns_secondary = dns_secondary;
    builder.set_to_least_preferred_ap = set_to_least_preferred_ap;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Unknown fields take part in equality, so two messages with identical known fields but
   * different extra tags are unequal. The optional fields are compared null-tolerantly through
   * Internal.equals.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RequestConnectNew)) return false;
    RequestConnectNew o = (RequestConnectNew) other;
    return unknownFields().equals(o.unknownFields())
        && ssid.equals(o.ssid)
        && password.equals(o.password)
        && Internal.equals(static_ip, o.static_ip)
        && Internal.equals(gateway, o.gateway)
        && Internal.equals(subnet, o.subnet)
        && Internal.equals(dns_primary, o.dns_primary)
        && Internal.equals(dns_secondary, o.dns_secondary)
        && Internal.equals(set_to_least_preferred_ap, o.set_to_least_preferred_ap);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed. Each
    // step multiplies by 37 and adds the next field's hash, or 0 for a null optional field.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + ssid.hashCode();
      result = result * 37 + password.hashCode();
      result = result * 37 + (static_ip != null ? static_ip.hashCode() : 0);
      result = result * 37 + (gateway != null ? gateway.hashCode() : 0);
      result = result * 37 + (subnet != null ? subnet.hashCode() : 0);
      result = result * 37 + (dns_primary != null ? dns_primary.hashCode() : 0);
      result = result * 37 + (dns_secondary != null ? dns_secondary.hashCode() : 0);
      result = result * 37 + (set_to_least_preferred_ap != null ? set_to_least_preferred_ap.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Every part begins with ", ", and the final replace turns the first two characters into the
    // class name and a brace. Null optional fields are left out, so ssid "home" and password "pw"
    // give RequestConnectNew{ssid=home, password=pw}, with the password in plain text.
    StringBuilder builder = new StringBuilder();
    builder.append(", ssid=").append(ssid);
    builder.append(", password=").append(password);
    if (static_ip != null) builder.append(", static_ip=").append(static_ip);
    if (gateway != null) builder.append(", gateway=").append(gateway);
    if (subnet != null) builder.append(", subnet=").append(subnet);
    if (dns_primary != null) builder.append(", dns_primary=").append(dns_primary);
    if (dns_secondary != null) builder.append(", dns_secondary=").append(dns_secondary);
    if (set_to_least_preferred_ap != null) builder.append(", set_to_least_preferred_ap=").append(set_to_least_preferred_ap);
    return builder.replace(0, 2, "RequestConnectNew{").append('}').toString();
  }

  private static final class ProtoAdapter_RequestConnectNew extends ProtoAdapter<RequestConnectNew> {
    ProtoAdapter_RequestConnectNew() {
      // LENGTH_DELIMITED marks this message as length-prefixed when it is nested inside another
      // message.
      super(FieldEncoding.LENGTH_DELIMITED, RequestConnectNew.class);
    }

    @Override
    public int encodedSize(RequestConnectNew value) {
      // This must mirror encode exactly. Each optional field counts only when it is non-null, and
      // the unknown-field bytes count at their raw size because encode writes them unframed.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.ssid)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.password)
          + (value.static_ip != null ? ProtoAdapter.BYTES.encodedSizeWithTag(3, value.static_ip) : 0)
          + (value.gateway != null ? ProtoAdapter.BYTES.encodedSizeWithTag(4, value.gateway) : 0)
          + (value.subnet != null ? ProtoAdapter.BYTES.encodedSizeWithTag(5, value.subnet) : 0)
          + (value.dns_primary != null ? ProtoAdapter.BYTES.encodedSizeWithTag(6, value.dns_primary) : 0)
          + (value.dns_secondary != null ? ProtoAdapter.BYTES.encodedSizeWithTag(7, value.dns_secondary) : 0)
          + (value.set_to_least_preferred_ap != null ? ProtoAdapter.BOOL.encodedSizeWithTag(8, value.set_to_least_preferred_ap) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RequestConnectNew value) throws IOException {
      // Fields are written in tag order and then the unknown-field bytes. If this disagrees with
      // encodedSize, the length prefix of an enclosing message would be wrong.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.ssid);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.password);
      if (value.static_ip != null) ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.static_ip);
      if (value.gateway != null) ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.gateway);
      if (value.subnet != null) ProtoAdapter.BYTES.encodeWithTag(writer, 5, value.subnet);
      if (value.dns_primary != null) ProtoAdapter.BYTES.encodeWithTag(writer, 6, value.dns_primary);
      if (value.dns_secondary != null) ProtoAdapter.BYTES.encodeWithTag(writer, 7, value.dns_secondary);
      if (value.set_to_least_preferred_ap != null) ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.set_to_least_preferred_ap);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RequestConnectNew decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be handed to endMessage after the loop so the reader
      // returns to the enclosing message's bounds.
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message. The setters overwrite, so a tag that
      // appears twice keeps its last value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.ssid(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.password(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.static_ip(ProtoAdapter.BYTES.decode(reader)); break;
          case 4: builder.gateway(ProtoAdapter.BYTES.decode(reader)); break;
          case 5: builder.subnet(ProtoAdapter.BYTES.decode(reader)); break;
          case 6: builder.dns_primary(ProtoAdapter.BYTES.decode(reader)); break;
          case 7: builder.dns_secondary(ProtoAdapter.BYTES.decode(reader)); break;
          case 8: builder.set_to_least_preferred_ap(ProtoAdapter.BOOL.decode(reader)); break;
          // Unrecognised tags are read with the raw adapter for their wire type and stored, so
          // extra fields round-trip through encode.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // build() enforces the required fields, so input lacking tag 1 or 2 makes decode throw
      // instead of returning a partial message.
      return builder.build();
    }

    @Override
    public RequestConnectNew redact(RequestConnectNew value) {
      // Redaction here drops only the unknown fields and keeps every known field, password
      // included. The rebuild still requires ssid and password.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * The public fields can be set directly or through the chaining setters; nothing is validated
   * until build().
   */
  public static final class Builder extends Message.Builder<RequestConnectNew, Builder> {
    public String ssid;

    public String password;

    public ByteString static_ip;

    public ByteString gateway;

    public ByteString subnet;

    public ByteString dns_primary;

    public ByteString dns_secondary;

    public Boolean set_to_least_preferred_ap;

    public Builder() {
    }

    public Builder ssid(String ssid) {
      this.ssid = ssid;
      return this;
    }

    public Builder password(String password) {
      this.password = password;
      return this;
    }

    public Builder static_ip(ByteString static_ip) {
      this.static_ip = static_ip;
      return this;
    }

    public Builder gateway(ByteString gateway) {
      this.gateway = gateway;
      return this;
    }

    public Builder subnet(ByteString subnet) {
      this.subnet = subnet;
      return this;
    }

    public Builder dns_primary(ByteString dns_primary) {
      this.dns_primary = dns_primary;
      return this;
    }

    public Builder dns_secondary(ByteString dns_secondary) {
      this.dns_secondary = dns_secondary;
      return this;
    }

    public Builder set_to_least_preferred_ap(Boolean set_to_least_preferred_ap) {
      this.set_to_least_preferred_ap = set_to_least_preferred_ap;
      return this;
    }

    @Override
    public RequestConnectNew build() {
      // Both required fields are checked together, so one exception names each field that is null;
      // with neither set, it reports both ssid and password.
      if (ssid == null || password == null) {
        throw Internal.missingRequiredFields(ssid, "ssid",
            password, "password");
      }
      // buildUnknownFields gathers whatever unknown fields decode or newBuilder added to this
      // builder.
      return new RequestConnectNew(ssid, password, static_ip, gateway, subnet, dns_primary, dns_secondary, set_to_least_preferred_ap, super.buildUnknownFields());
    }
  }
}
