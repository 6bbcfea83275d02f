/*
 * Maps the WOM sub constants to the wire numbers 0 through 4 plus 127 for Wire protobuf encoding,
 * with ADAPTER writing getValue and decoding through fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumWOMSub implements WireEnum {
  WSDK_WOM_SUB_0(0),

  WSDK_WOM_SUB_1(1),

  WSDK_WOM_SUB_2(2),

  WSDK_WOM_SUB_3(3),

  WSDK_WOM_SUB_4(4),

  WSDK_WOM_SUB_CSI_ERR(127);

  public static final ProtoAdapter<WSDK_EnumWOMSub> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumWOMSub.class);

  private final int value;

  WSDK_EnumWOMSub(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static WSDK_EnumWOMSub fromValue(int value) {
    // Only the six listed numbers match, so a value such as 5 or 128 reaches the default and
    // returns null rather than a constant.
    switch(value) {
      case 0: return WSDK_WOM_SUB_0;
      case 1: return WSDK_WOM_SUB_1;
      case 2: return WSDK_WOM_SUB_2;
      case 3: return WSDK_WOM_SUB_3;
      case 4: return WSDK_WOM_SUB_4;
      case 127: return WSDK_WOM_SUB_CSI_ERR;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
