/*
 * Network option identifiers 0 to 3, exposed as Wire enum constants for protocol-buffer encoding.
 */
package com.torterex.wsdk.domain.camera.network.dto.networkManagement;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum EnumNetworkOption implements WireEnum {
  STATIC_IP(0),
  HTTP_PROXY(1),
  IP_V6(2),
  NETWORK_OWNER(3);

  /**
   * Wire adapter that turns these constants to and from their integer values.
   */
  public static final ProtoAdapter<EnumNetworkOption> ADAPTER = ProtoAdapter.newEnumAdapter(EnumNetworkOption.class);

  private final int value;

  EnumNetworkOption(int value) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }

  /**
   * Returns the constant for 0 to 3 and null for any other value, such as 4 or -1.
   */
  public static EnumNetworkOption fromValue(int value) {
    switch (value) {
      case 0: return STATIC_IP;
      case 1: return HTTP_PROXY;
      case 2: return IP_V6;
      case 3: return NETWORK_OWNER;
      default: return null;
    }
  }
}
