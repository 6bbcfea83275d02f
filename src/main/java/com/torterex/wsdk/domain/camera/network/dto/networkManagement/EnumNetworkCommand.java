/*
 * Command identifiers for network management messages. Each request constant is paired with a
 * response whose value is the request's value plus 128, so requests sit at 0 to 12 and responses
 * at 128 to 140. Constants are declared in request/response pairs rather than in numeric order, so
 * getValue, not ordinal(), gives the wire number.
 */
package com.torterex.wsdk.domain.camera.network.dto.networkManagement;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum EnumNetworkCommand implements WireEnum {
  PING(0),
  /**
   * Sits at 0 + 128, the response slot paired with PING's value.
   */
  GENERIC_RSP(128),
  GET_CAPABILITIES(1),
  GET_CAPABILITIES_RSP(129),
  START_SCAN(2),
  START_SCAN_RSP(130),
  GET_AP_ENTRIES(3),
  GET_AP_ENTRIES_RSP(131),
  CONNECT(4),
  CONNECT_RSP(132),
  CONNECT_NEW(5),
  CONNECT_NEW_RSP(133),
  DELETE_SINGLE(6),
  DELETE_SINGLE_RSP(134),
  DELETE_ALL(7),
  DELETE_ALL_RSP(135),
  TAKE_OWNERSHIP(8),
  TAKE_OWNERSHIP_RSP(136),
  RELINQUISH_OWNERSHIP(9),
  RELINQUISH_OWNERSHIP_RSP(137),
  STOP_NETWORK_FEATURES(10),
  STOP_NETWORK_FEATURES_RSP(138),
  EVENT_NOTIF_START_SCAN(11),
  EVENT_NOTIF_START_SCAN_RSP(139),
  EVENT_NOTIF_PROVIS_STATE(12),
  EVENT_NOTIF_PROVIS_STATE_RSP(140);

  /**
   * Wire adapter for encoding and decoding these command numbers in protocol-buffer messages.
   */
  public static final ProtoAdapter<EnumNetworkCommand> ADAPTER = ProtoAdapter.newEnumAdapter(EnumNetworkCommand.class);

  private final int value;

  EnumNetworkCommand(int value) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }

  /**
   * Example: fromValue(132) returns CONNECT_RSP, which is 4 + 128. Values in neither range, such
   * as 13 or 127, return null.
   */
  public static EnumNetworkCommand fromValue(int value) {
    switch (value) {
      case 0: return PING;
      case 128: return GENERIC_RSP;
      case 1: return GET_CAPABILITIES;
      case 129: return GET_CAPABILITIES_RSP;
      case 2: return START_SCAN;
      case 130: return START_SCAN_RSP;
      case 3: return GET_AP_ENTRIES;
      case 131: return GET_AP_ENTRIES_RSP;
      case 4: return CONNECT;
      case 132: return CONNECT_RSP;
      case 5: return CONNECT_NEW;
      case 133: return CONNECT_NEW_RSP;
      case 6: return DELETE_SINGLE;
      case 134: return DELETE_SINGLE_RSP;
      case 7: return DELETE_ALL;
      case 135: return DELETE_ALL_RSP;
      case 8: return TAKE_OWNERSHIP;
      case 136: return TAKE_OWNERSHIP_RSP;
      case 9: return RELINQUISH_OWNERSHIP;
      case 137: return RELINQUISH_OWNERSHIP_RSP;
      case 10: return STOP_NETWORK_FEATURES;
      case 138: return STOP_NETWORK_FEATURES_RSP;
      case 11: return EVENT_NOTIF_START_SCAN;
      case 139: return EVENT_NOTIF_START_SCAN_RSP;
      case 12: return EVENT_NOTIF_PROVIS_STATE;
      case 140: return EVENT_NOTIF_PROVIS_STATE_RSP;
      default: return null;
    }
  }
}
