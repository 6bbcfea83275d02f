/*
 * Scanning states carried as wire integers 0 to 5, from unknown through started to aborted,
 * cancelled or successful, for protocol-buffer encoding.
 */
package com.torterex.wsdk.domain.camera.network.dto.networkManagement;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum EnumScanning implements WireEnum {
  SCANNING_UNKNOWN(0),
  SCANNING_NEVER_STARTED(1),
  SCANNING_STARTED(2),
  SCANNING_ABORTED_BY_SYSTEM(3),
  SCANNING_CANCELLED_BY_USER(4),
  SCANNING_SUCCESS(5);

  /**
   * Wire adapter that encodes and decodes these states by their values.
   */
  public static final ProtoAdapter<EnumScanning> ADAPTER = ProtoAdapter.newEnumAdapter(EnumScanning.class);

  private final int value;

  EnumScanning(int value) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }

  /**
   * Returns the constant for 0 to 5 and null for any other value, such as 6 or -1.
   */
  public static EnumScanning fromValue(int value) {
    switch (value) {
      case 0: return SCANNING_UNKNOWN;
      case 1: return SCANNING_NEVER_STARTED;
      case 2: return SCANNING_STARTED;
      case 3: return SCANNING_ABORTED_BY_SYSTEM;
      case 4: return SCANNING_CANCELLED_BY_USER;
      case 5: return SCANNING_SUCCESS;
      default: return null;
    }
  }
}
