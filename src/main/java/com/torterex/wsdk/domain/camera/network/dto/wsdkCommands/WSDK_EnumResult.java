/*
 * Maps the six result constants to the wire numbers 0 through 5 for Wire protobuf encoding.
 * ADAPTER writes getValue and decodes through fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumResult implements WireEnum {
  WSDK_RESULT_UNKNOWN(0),

  WSDK_RESULT_SUCCESS(1),

  WSDK_RESULT_ILL_FORMED(2),

  WSDK_RESULT_NOT_SUPPORTED(3),

  WSDK_RESULT_ARGUMENT_OUT_OF_BOUNDS(4),

  WSDK_RESULT_ARGUMENT_INVALID(5);

  public static final ProtoAdapter<WSDK_EnumResult> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumResult.class);

  private final int value;

  WSDK_EnumResult(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static WSDK_EnumResult fromValue(int value) {
    // The numbers form a dense range, so any value below 0 or above 5, for example 6, reaches the
    // default and yields null instead of throwing.
    switch(value) {
      case 0: return WSDK_RESULT_UNKNOWN;
      case 1: return WSDK_RESULT_SUCCESS;
      case 2: return WSDK_RESULT_ILL_FORMED;
      case 3: return WSDK_RESULT_NOT_SUPPORTED;
      case 4: return WSDK_RESULT_ARGUMENT_OUT_OF_BOUNDS;
      case 5: return WSDK_RESULT_ARGUMENT_INVALID;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
