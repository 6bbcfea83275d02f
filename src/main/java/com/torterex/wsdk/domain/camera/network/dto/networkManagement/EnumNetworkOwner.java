/*
 * Network owner identifiers as wire integers 0 to 5, where 0 is OWNER_NONE, and each constant
 * keeps its number for protocol-buffer encoding.
 */
package com.torterex.wsdk.domain.camera.network.dto.networkManagement;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum EnumNetworkOwner implements WireEnum {
  OWNER_NONE(0),
  OWNER_OFFLOAD_TO_SUPERTUBES(1),
  OWNER_OFFLOAD_TO_CLOUD(2),
  OWNER_OFFLOAD_TO_SUPERTUBES_OR_CLOUD(3),
  OWNER_SMARTY_OVER_NETWORK(4),
  OWNER_TEST(5);

  /**
   * Wire adapter that encodes each constant as its value and decodes values back to constants.
   */
  public static final ProtoAdapter<EnumNetworkOwner> ADAPTER = ProtoAdapter.newEnumAdapter(EnumNetworkOwner.class);

  private final int value;

  EnumNetworkOwner(int value) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }

  /**
   * Returns the constant for 0 to 5 and null otherwise, so callers must handle null for numbers
   * this enum does not list.
   */
  public static EnumNetworkOwner fromValue(int value) {
    switch (value) {
      case 0: return OWNER_NONE;
      case 1: return OWNER_OFFLOAD_TO_SUPERTUBES;
      case 2: return OWNER_OFFLOAD_TO_CLOUD;
      case 3: return OWNER_OFFLOAD_TO_SUPERTUBES_OR_CLOUD;
      case 4: return OWNER_SMARTY_OVER_NETWORK;
      case 5: return OWNER_TEST;
      default: return null;
    }
  }
}
