/*
 * Provisioning states carried as wire integers 0 to 10. 0 is unknown, 1 and 2 are never-started
 * and started, and 3 and 4 are aborted or cancelled attempts. 5 and 6 are the two success states,
 * and 7 to 10 are specific errors.
 */
package com.torterex.wsdk.domain.camera.network.dto.networkManagement;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum EnumProvisioning implements WireEnum {
  PROVISIONING_UNKNOWN(0),
  PROVISIONING_NEVER_STARTED(1),
  PROVISIONING_STARTED(2),
  PROVISIONING_ABORTED_BY_SYSTEM(3),
  PROVISIONING_CANCELLED_BY_USER(4),
  PROVISIONING_SUCCESS_NEW_AP(5),
  PROVISIONING_SUCCESS_OLD_AP(6),
  PROVISIONING_ERROR_FAILED_TO_ASSOCIATE(7),
  PROVISIONING_ERROR_PASSWORD_AUTH(8),
  PROVISIONING_ERROR_EULA_BLOCKING(9),
  PROVISIONING_ERROR_NO_INTERNET(10);

  /**
   * Wire adapter that encodes each state as its value.
   */
  public static final ProtoAdapter<EnumProvisioning> ADAPTER = ProtoAdapter.newEnumAdapter(EnumProvisioning.class);

  private final int value;

  EnumProvisioning(int value) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }

  /**
   * Returns the constant for 0 to 10 and null for anything else, for example 11.
   */
  public static EnumProvisioning fromValue(int value) {
    switch (value) {
      case 0: return PROVISIONING_UNKNOWN;
      case 1: return PROVISIONING_NEVER_STARTED;
      case 2: return PROVISIONING_STARTED;
      case 3: return PROVISIONING_ABORTED_BY_SYSTEM;
      case 4: return PROVISIONING_CANCELLED_BY_USER;
      case 5: return PROVISIONING_SUCCESS_NEW_AP;
      case 6: return PROVISIONING_SUCCESS_OLD_AP;
      case 7: return PROVISIONING_ERROR_FAILED_TO_ASSOCIATE;
      case 8: return PROVISIONING_ERROR_PASSWORD_AUTH;
      case 9: return PROVISIONING_ERROR_EULA_BLOCKING;
      case 10: return PROVISIONING_ERROR_NO_INTERNET;
      default: return null;
    }
  }
}
