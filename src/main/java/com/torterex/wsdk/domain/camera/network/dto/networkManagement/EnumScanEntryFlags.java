package com.torterex.wsdk.domain.camera.network.dto.networkManagement;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Values are distinct bits (1, 2, 4), so they can be tested with getValue() as a mask.
 */
public enum EnumScanEntryFlags implements WireEnum {
  /**
   * The AP has been authenticated.
   */
  SCAN_FLAG_AUTHENTICATED(1),

  /**
   * The AP already exists in camera configs
   */
  SCAN_FLAG_CONFIGURED(2),

  /**
   * The AP is the preferred network
   */
  SCAN_FLAG_BEST_SSID(4);

  public static final ProtoAdapter<EnumScanEntryFlags> ADAPTER = ProtoAdapter.newEnumAdapter(EnumScanEntryFlags.class);

  private final int value;

  EnumScanEntryFlags(int value) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }

  /**
   * Only single bits map to a constant. A combined value such as 6 gives null.
   */
  public static EnumScanEntryFlags fromValue(int value) {
    switch (value) {
      case 1: return SCAN_FLAG_AUTHENTICATED;
      case 2: return SCAN_FLAG_CONFIGURED;
      case 4: return SCAN_FLAG_BEST_SSID;
      default: return null;
    }
  }
}
