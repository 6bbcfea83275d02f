/*
 * Maps setting identifiers to their wire numbers for Wire protobuf encoding, and pairs each
 * request constant with a response constant. ADAPTER writes getValue and decodes through
 * fromValue.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumSettingId implements WireEnum {
  WSDK_SETTING_ID_INVALID(0),

  /**
   * Each response number is its request number plus 128: 113 and 241, 125 and 253, 126 and 254,
   * 127 and 255.
   */
  WSDK_SETTING_ID_REQUEST_SET_SHUTTER(113),

  WSDK_SETTING_ID_RESPONSE_SET_SHUTTER(241),

  WSDK_SETTING_ID_REQUEST_SET_CAH_ENABLE(125),

  WSDK_SETTING_ID_RESPONSE_SET_CAH_ENABLE(253),

  WSDK_SETTING_ID_REQUEST_SET_AUTH_CODE(126),

  WSDK_SETTING_ID_RESPONSE_SET_AUTH_CODE(254),

  WSDK_SETTING_ID_REQUEST_SET_ASSOCIATION_STATE(127),

  WSDK_SETTING_ID_RESPONSE_SET_ASSOCIATION_STATE(255);

  public static final ProtoAdapter<WSDK_EnumSettingId> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumSettingId.class);

  private final int value;

  WSDK_EnumSettingId(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static WSDK_EnumSettingId fromValue(int value) {
    // The numbers are sparse, so any gap value such as 114 or 200 reaches the default and returns
    // null; the order of the cases does not affect which one matches.
    switch(value) {
      case 0: return WSDK_SETTING_ID_INVALID;
      case 113: return WSDK_SETTING_ID_REQUEST_SET_SHUTTER;
      case 241: return WSDK_SETTING_ID_RESPONSE_SET_SHUTTER;
      case 125: return WSDK_SETTING_ID_REQUEST_SET_CAH_ENABLE;
      case 253: return WSDK_SETTING_ID_RESPONSE_SET_CAH_ENABLE;
      case 126: return WSDK_SETTING_ID_REQUEST_SET_AUTH_CODE;
      case 254: return WSDK_SETTING_ID_RESPONSE_SET_AUTH_CODE;
      case 127: return WSDK_SETTING_ID_REQUEST_SET_ASSOCIATION_STATE;
      case 255: return WSDK_SETTING_ID_RESPONSE_SET_ASSOCIATION_STATE;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
