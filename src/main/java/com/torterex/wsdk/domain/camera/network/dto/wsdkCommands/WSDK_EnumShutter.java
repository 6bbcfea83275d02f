/*
 * Gives the two shutter states the wire numbers 0 and 1 for Wire protobuf encoding; ADAPTER writes
 * getValue and reads back through fromValue, where any other number, such as 2, yields null.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumShutter implements WireEnum {
  WSDK_SHUTTER_OFF(0),

  WSDK_SHUTTER_ON(1);

  public static final ProtoAdapter<WSDK_EnumShutter> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumShutter.class);

  private final int value;

  WSDK_EnumShutter(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static WSDK_EnumShutter fromValue(int value) {
    switch(value) {
      case 0: return WSDK_SHUTTER_OFF;
      case 1: return WSDK_SHUTTER_ON;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
