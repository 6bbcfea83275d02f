/*
 * Maps the WOM category constants to the wire numbers 0 through 4 plus 127 for Wire protobuf
 * encoding, with ADAPTER writing getValue and decoding through fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumWOMCat implements WireEnum {
  WSDK_WOM_CAT_0(0),

  WSDK_WOM_CAT_1(1),

  WSDK_WOM_CAT_2(2),

  WSDK_WOM_CAT_3(3),

  WSDK_WOM_CAT_4(4),

  WSDK_WOM_CAT_CSI_ERR(127);

  public static final ProtoAdapter<WSDK_EnumWOMCat> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumWOMCat.class);

  private final int value;

  WSDK_EnumWOMCat(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static WSDK_EnumWOMCat fromValue(int value) {
    // Values 5 through 126 and anything above 127 reach the default, so fromValue(5) returns null
    // while fromValue(127) returns WSDK_WOM_CAT_CSI_ERR.
    switch(value) {
      case 0: return WSDK_WOM_CAT_0;
      case 1: return WSDK_WOM_CAT_1;
      case 2: return WSDK_WOM_CAT_2;
      case 3: return WSDK_WOM_CAT_3;
      case 4: return WSDK_WOM_CAT_4;
      case 127: return WSDK_WOM_CAT_CSI_ERR;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
