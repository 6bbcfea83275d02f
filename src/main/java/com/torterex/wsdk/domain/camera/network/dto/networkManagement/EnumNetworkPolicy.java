/*
 * Two-valued policy for whether the network is dropped, encoded as 0 for DROP and 1 for
 * DO_NOT_DROP.
 */
package com.torterex.wsdk.domain.camera.network.dto.networkManagement;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum EnumNetworkPolicy implements WireEnum {
  /**
   * Drop the network
   */
  DROP(0),

  /**
   * Do not drop the network
   */
  DO_NOT_DROP(1);

  /**
   * Wire adapter used to encode and decode the policy in protocol-buffer messages.
   */
  public static final ProtoAdapter<EnumNetworkPolicy> ADAPTER = ProtoAdapter.newEnumAdapter(EnumNetworkPolicy.class);

  private final int value;

  EnumNetworkPolicy(int value) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }

  /**
   * Only 0 and 1 map to constants; any other value returns null.
   */
  public static EnumNetworkPolicy fromValue(int value) {
    switch (value) {
      case 0: return DROP;
      case 1: return DO_NOT_DROP;
      default: return null;
    }
  }
}
