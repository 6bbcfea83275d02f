/*
 * Names and classifies the integer status codes passed to connection state callbacks. One string
 * lookup handles connect results and another handles disconnect reasons, and three predicates
 * group disconnect reasons by cause.
 */
package com.torterex.wsdk.domain.camera.network.ble;

/**
 * Status codes returned from Android BLE API
 */
public class BleGattStatusCodeEnum {
    //Status returned from onConnectionStateChanged for CONNECTED
    public static final int CONNECT_SUCCESS = 0x00;
    public static final int CONNECT_LMP_ERROR = 0x20;
    public static final int CONNECT_FAILED = 0x3e;
    public static final int CONNECT_CANCELLED = 0x100;

    //Reasons for DISCONNECTED from onConnectionStateChanged
    public static final int DISCONNECTED_BY_USER = 0x0;
    public static final int DISCONNECTED_INTERNAL_L2CAP_FAILURE = 0x01; //Treated as link loss
    public static final int DISCONNECTED_REMOTE_TIMEOUT = 0x08;
    public static final int DISCONNECTED_BY_REMOTE = 0x13;
    public static final int DISCONNECTED_BY_HOST = 0x16;

    /**
     * Codes outside the four connect constants fall to the default branch; for example 0x13, a
     * disconnect reason, returns "UNKNOWN_STATUS_CODE(19)".
     */
    public static String getConnectedStatusString(int status) {
        String ret=null;
        switch(status) {
            case CONNECT_SUCCESS:
                ret = "CONNECT_SUCCESS";
                break;
            case CONNECT_LMP_ERROR:
                ret = "CONNECT_LMP_ERROR";
                break;
            case CONNECT_FAILED:
                ret = "CONNECT_FAILED";
                break;
            case CONNECT_CANCELLED:
                ret = "CONNECT_CANCELLED";
                break;
            default:
                ret = "UNKNOWN_STATUS_CODE(" + status + ")";
                break;
        }
        return ret;
    }

    /**
     * Unknown reasons are printed in decimal; for example 0x22 gives "UNKNOWN_STATUS_CODE(34)".
     */
    public static String getDisconnectedStatusString(int status) {
        String ret=null;
        switch(status) {
            case DISCONNECTED_BY_USER:
                ret = "DISCONNECTED_BY_USER";
                break;
            case DISCONNECTED_REMOTE_TIMEOUT:
                ret = "DISCONNECTED_REMOTE_TIMEOUT";
                break;
            case DISCONNECTED_INTERNAL_L2CAP_FAILURE:
                ret = "DISCONNECTED_INTERNAL_L2CAP_FAILURE";
                break;
            case DISCONNECTED_BY_HOST:
                ret = "DISCONNECTED_BY_HOST";
                break;
            case DISCONNECTED_BY_REMOTE:
                ret = "DISCONNECTED_BY_REMOTE";
                break;
            default:
                ret = "UNKNOWN_STATUS_CODE(" + status + ")";
                break;
        }
        return ret;
    }

    /**
     * Counts 0x01 and 0x08 as link loss; 0x13 and 0x16 are excluded here and are covered by the
     * two predicates below.
     */
    public static boolean isDisconnectedLinkLoss(int status) {
        return ((status == DISCONNECTED_INTERNAL_L2CAP_FAILURE) || (status == DISCONNECTED_REMOTE_TIMEOUT));
    }

    /**
     * Counts 0x0 and 0x16 as local. Across the three predicates, each of the five named disconnect
     * reasons matches exactly one, and an unnamed code matches none.
     */
    public static boolean isDisconnectedLocally(int status) {
        return (status == DISCONNECTED_BY_USER || status == DISCONNECTED_BY_HOST);
    }
    public static boolean isDisconnectedByRemote(int status) {
        return (status == DISCONNECTED_BY_REMOTE);
    }
}
