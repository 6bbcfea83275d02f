/*
 * Maps the WOM error constants to the wire numbers 0 through 4 plus 127 for Wire protobuf
 * encoding, with ADAPTER writing getValue and decoding through fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumWOMErr implements WireEnum {
  WSDK_WOM_ERR_0(0),

  WSDK_WOM_ERR_1(1),

  WSDK_WOM_ERR_2(2),

  WSDK_WOM_ERR_3(3),

  WSDK_WOM_ERR_4(4),

  WSDK_WOM_ERR_CSI_ERR(127);

  public static final ProtoAdapter<WSDK_EnumWOMErr> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumWOMErr.class);

  private final int value;

  WSDK_EnumWOMErr(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static WSDK_EnumWOMErr fromValue(int value) {
    // There is a gap between 4 and 127, so fromValue(10) returns null while fromValue(127) returns
    // WSDK_WOM_ERR_CSI_ERR; negative values also return null.
    switch(value) {
      case 0: return WSDK_WOM_ERR_0;
      case 1: return WSDK_WOM_ERR_1;
      case 2: return WSDK_WOM_ERR_2;
      case 3: return WSDK_WOM_ERR_3;
      case 4: return WSDK_WOM_ERR_4;
      case 127: return WSDK_WOM_ERR_CSI_ERR;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
