/*
 * Result codes for a generic response, each constant carrying its wire integer from 0 to 5, which
 * fromValue maps back to the constant.
 */
package com.torterex.wsdk.domain.camera.network.dto.generic;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum EnumResultGeneric implements WireEnum {
  RESULT_UNKNOWN(0),
  RESULT_SUCCESS(1),
  RESULT_ILL_FORMED(2),
  RESULT_NOT_SUPPORTED(3),
  RESULT_ARGUMENT_OUT_OF_BOUNDS(4),
  RESULT_ARGUMENT_INVALID(5);

  /**
   * Wire adapter that encodes and decodes this enum; ResponseGeneric uses it for its tag 1 field.
   */
  public static final ProtoAdapter<EnumResultGeneric> ADAPTER = ProtoAdapter.newEnumAdapter(EnumResultGeneric.class);

  private final int value;

  EnumResultGeneric(int value) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }

  /**
   * Maps a wire integer to its constant. Any value outside 0 to 5 returns null instead of
   * throwing.
   */
  public static EnumResultGeneric fromValue(int value) {
    switch (value) {
      case 0: return RESULT_UNKNOWN;
      case 1: return RESULT_SUCCESS;
      case 2: return RESULT_ILL_FORMED;
      case 3: return RESULT_NOT_SUPPORTED;
      case 4: return RESULT_ARGUMENT_OUT_OF_BOUNDS;
      case 5: return RESULT_ARGUMENT_INVALID;
      default: return null;
    }
  }
}
