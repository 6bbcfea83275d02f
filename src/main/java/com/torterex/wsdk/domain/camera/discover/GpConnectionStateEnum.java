/*
 * Defines integer codes for connection states and failures: general states 0–5, Wi-Fi errors 6–8,
 * connect and BLE failures 20–23, busy 30 and invalid parameters 100. Callers pass these ints
 * tagged with the Value annotation. toString turns a code into its constant's name, and toValue
 * checks a raw int against the known codes, replacing anything unlisted with UNKNOWN. Both
 * switches list the same fourteen codes, so a new constant needs a case in each or it falls to the
 * default branches.
 */
package com.torterex.wsdk.domain.camera.discover;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This is a class of plain int constants rather than an enum type, so any int can be passed where
 * a state is expected.
 */
public class GpConnectionStateEnum
{
    /**
     * Source retention drops the annotation at compile time. It marks which int parameters and
     * returns carry these codes but checks nothing at runtime, so out-of-range ints still arrive.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Value {}

    //Attempting connection
    public final static int CONNECTING = 1;

    //Connected
    public final static int CONNECTED = 2;

    //Disconnected
    public final static int DISCONNECTED = 3;

    //Authentication error
    public final static int AUTH_ERROR = 4;

    //timeout during connection
    public final static int TIMEOUT = 5;

    public final static int WIFI_PAIRING_ERROR = 6;

    public final static int WIFI_PAIRING_WRONG_PIN = 7;

    //Wifi network not available
    public final static int WIFI_CONFIG_NOT_AVAILABLE = 8;

    public final static int BLE_UNAVAILABLE = 21;

    public final static int BLE_PAIRING_ERROR = 22;

    public final static int BLE_CAMERA_NOT_FOUND = 23;

    /**
     * It is declared out of numeric order, after 21–23. Every value must stay distinct, because
     * both switches use these constants as case labels and duplicate labels do not compile.
     */
    public final static int CONNECT_FAILED = 20;

    //Invalid parameters
    public final static int INVALID_PARAMETERS = 100;

    //unknown error
    public final static int UNKNOWN = 0;

    //camera is busy right now
    public final static int BUSY = 30;

    /**
     * get string representation
     *
     * @param state state value
     * @return string representation of value
     */
    public static String toString(@Value int state)
    {
        String result;

        // Codes without a case, including UNKNOWN, reach the default; for example 99 gives
        // "UNKNOWN_ERROR_99".
        switch (state)
        {
            case CONNECTING:
                result = "CONNECTING";
                break;
            case CONNECTED:
                result = "CONNECTED";
                break;
            case DISCONNECTED:
                result = "DISCONNECTED";
                break;
            case AUTH_ERROR:
                result = "AUTH_ERROR";
                break;
            case TIMEOUT:
                result = "TIMEOUT";
                break;
            case WIFI_PAIRING_ERROR:
                result = "WIFI_PAIRING_ERROR";
                break;
            case WIFI_PAIRING_WRONG_PIN:
                result = "WIFI_PAIRING_WRONG_PIN";
                break;
            case WIFI_CONFIG_NOT_AVAILABLE:
                result = "WIFI_CONFIG_NOT_AVAILABLE";
                break;
            case BLE_UNAVAILABLE:
                result = "BLE_UNAVAILABLE";
                break;
            case BLE_PAIRING_ERROR:
                result = "BLE_PAIRING_ERROR";
                break;
            case BLE_CAMERA_NOT_FOUND:
                result = "BLE_CAMERA_NOT_FOUND";
                break;
            case CONNECT_FAILED:
                result = "CONNECT_FAILED";
                break;
            case INVALID_PARAMETERS:
                result = "INVALID_PARAMETERS";
                break;
            case BUSY:
                result = "BUSY";
                break;
            default:
                // Appending the raw code keeps unlisted values distinguishable from one another;
                // toString(-1) gives UNKNOWN_ERROR_-1.
                result = "UNKNOWN_ERROR_" + state;
                break;
        }

        return result;
    }

    /**
     * get value representation
     *
     * @param state state representation
     * @return value of representation
     */
    public static
    @Value
    int toValue(@Value int state)
    {
        // Each matched case returns its own input, so only the default branch changes a value.
        // This lets callers normalise an arbitrary int before handing it to code that expects a
        // known state.
        int statusValue;

        // Listed codes come back unchanged. Everything else, including out-of-range input,
        // collapses to UNKNOWN; for example toValue(99) returns 0.
        switch (state)
        {
            case CONNECTING:
                statusValue = CONNECTING;
                break;
            case CONNECTED:
                statusValue = CONNECTED;
                break;
            case DISCONNECTED:
                statusValue = DISCONNECTED;
                break;
            case AUTH_ERROR:
                statusValue = AUTH_ERROR;
                break;
            case TIMEOUT:
                statusValue = TIMEOUT;
                break;
            case WIFI_PAIRING_ERROR:
                statusValue = WIFI_PAIRING_ERROR;
                break;
            case WIFI_PAIRING_WRONG_PIN:
                statusValue = WIFI_PAIRING_WRONG_PIN;
                break;
            case WIFI_CONFIG_NOT_AVAILABLE:
                statusValue = WIFI_CONFIG_NOT_AVAILABLE;
                break;
            case BLE_UNAVAILABLE:
                statusValue = BLE_UNAVAILABLE;
                break;
            case BLE_PAIRING_ERROR:
                statusValue = BLE_PAIRING_ERROR;
                break;
            case BLE_CAMERA_NOT_FOUND:
                statusValue = BLE_CAMERA_NOT_FOUND;
                break;
            case CONNECT_FAILED:
                statusValue = CONNECT_FAILED;
                break;
            case INVALID_PARAMETERS:
                statusValue = INVALID_PARAMETERS;
                break;
            case BUSY:
                statusValue = BUSY;
                break;
            default:
                // UNKNOWN itself has no case; toValue(0) reaches here and still returns 0.
                statusValue = UNKNOWN;
                break;
        }

        return statusValue;
    }
}
