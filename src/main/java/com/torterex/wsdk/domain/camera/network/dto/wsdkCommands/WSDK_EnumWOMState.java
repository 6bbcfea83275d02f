/*
 * Maps the ten WOM state constants to the wire numbers 0 through 8 plus 127 for Wire protobuf
 * encoding. ADAPTER writes the number from getValue and decodes through fromValue. The constants
 * keep their declared spelling, including WSDK_WOM_STATE_INTERNEY_CONNECTED, so any lookup by name
 * must use that exact name.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum WSDK_EnumWOMState implements WireEnum {
  WSDK_WOM_STATE_INACTIVE(0),

  WSDK_WOM_STATE_INTERNET_CHECK(1),

  WSDK_WOM_STATE_INTERNEY_CONNECTED(2),

  WSDK_WOM_STATE_CREDENTIAL_CHECK(3),

  WSDK_WOM_STATE_ENTITLEMENT_OK(4),

  WSDK_WOM_STATE_UPLOADING(5),

  WSDK_WOM_STATE_UPLOADING_COMPLETE(6),

  WSDK_WOM_STATE_SHUTTING_DOWN(7),

  WSDK_WOM_STATE_ERROR(8),

  WSDK_WOM_STATE_CSI_ERR(127);

  public static final ProtoAdapter<WSDK_EnumWOMState> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumWOMState.class);

  private final int value;

  WSDK_EnumWOMState(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static WSDK_EnumWOMState fromValue(int value) {
    // fromValue(9) through fromValue(126) return null; above 8, only 127 is recognized, and it
    // yields WSDK_WOM_STATE_CSI_ERR.
    switch(value) {
      case 0: return WSDK_WOM_STATE_INACTIVE;
      case 1: return WSDK_WOM_STATE_INTERNET_CHECK;
      case 2: return WSDK_WOM_STATE_INTERNEY_CONNECTED;
      case 3: return WSDK_WOM_STATE_CREDENTIAL_CHECK;
      case 4: return WSDK_WOM_STATE_ENTITLEMENT_OK;
      case 5: return WSDK_WOM_STATE_UPLOADING;
      case 6: return WSDK_WOM_STATE_UPLOADING_COMPLETE;
      case 7: return WSDK_WOM_STATE_SHUTTING_DOWN;
      case 8: return WSDK_WOM_STATE_ERROR;
      case 127: return WSDK_WOM_STATE_CSI_ERR;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
