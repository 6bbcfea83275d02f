package com.torterex.wsdk.domain.camera.network.ble;

/**
 * Error codes. Negative values are library errors, and GATT failures are a base code plus the raw
 * GATT status.
 */
public class BleErrorEnum {
    public static final int INTERRUPTED = -800;
    public static final int UNKNOWN_ERROR = -500;
    public static final int INVALID_PARAMETERS = -400;
    public static final int UNAVAILABLE = -410;
    public static final int TIMEOUT = -504;
    public static final int BUSY = -503;
    public static final int GATT_READ_UNKNOWN_ERROR = 2000;
    public static final int GATT_WRITE_UNKNOWN_ERROR = 3000;
    public static final int GATT_WRITE_AND_READ_UNKNOWN_ERROR = 4000;
    public static final int GATT_WRITE_DESCRIPTOR_UNKNOWN_ERROR = 5000;
    /**
     * This is compared against the raw status, not an offset code; see isFatalStackError.
     */
    public static final int CONNECT_ERROR_FATAL_STACK_ERROR = 133;
    /** Unable to perform service discovery */
    public static final int CONNECT_ERROR_SERVICE_DISCOVERY = -1100;
    /** The system failed to connect to the device */
    public static final int CONNECT_ERROR_SYSTEM_DISCONNECTED = -1101;
    /** Failed to pair with the device */
    public static final int CONNECT_ERROR_PAIRING = -1102;
    public static final int CAMERA_NOT_FOUND = -900;
    public static final int CAMERA_NOT_READY = -901;
    /* Radio is off or BLE not supported */
    public static final int BLE_NOT_AVAILABLE = -902;
    /** No more resources available in the queue. */
    public static final int RESOURCES_FINISHED = -903;

    /**
     * Map Gatt status to an error enum.
     */
    public static int gattReadStatusToErrorEnum(int status) {
        // Read status 5 gives 2005. The ranges stay apart only while status is below 1000; a read
        // status of 1000 would give the same value as GATT_WRITE_UNKNOWN_ERROR.
        return GATT_READ_UNKNOWN_ERROR + status;
    }

    /**
     * Map Gatt status to an error enum.
     */
    public static int gattWriteStatusToErrorEnum(int status) {
        return GATT_WRITE_UNKNOWN_ERROR + status;
    }

    /**
     * Map Gatt status to an error enum.
     */
    public static int gattWriteAndReadStatusToErrorEnum(int status) {
        return GATT_WRITE_AND_READ_UNKNOWN_ERROR + status;
    }

    /**
     * Map Gatt status to an error enum.
     */
    public static int gattWriteDescriptorStatusToErrorEnum(int status) {
        return GATT_WRITE_DESCRIPTOR_UNKNOWN_ERROR + status;
    }

    /**
     * This takes the raw GATT status, not a value already offset by one of the mapping methods.
     */
    public static final boolean isFatalStackError(int status) {
        if (status == CONNECT_ERROR_FATAL_STACK_ERROR)
            return true;
        return false;
    }

    /**
     *
     * This is a helper method that translates the error id to an string for
     * easier debug logging and visualization in the catlog.
     */
    public final static String getErrorString(int error) 
    {
        // Only a status of 0 maps to a named GATT code. Any other offset code, such as 2005, falls
        // through to default.
        switch (error) {
            case BleErrorEnum.INTERRUPTED:
                return "INTERRUPTED";
            case BleErrorEnum.UNKNOWN_ERROR:
                return "UNKNOWN_ERROR";
            case BleErrorEnum.INVALID_PARAMETERS:
                return "INVALID_PARAMETERS";
            case BleErrorEnum.UNAVAILABLE:
                return "UNAVAILABLE";
            case BleErrorEnum.TIMEOUT:
                return "TIMEOUT";
            case BleErrorEnum.BUSY:
                return "BUSY";
            case BleErrorEnum.GATT_READ_UNKNOWN_ERROR:
                return "GATT_READ_UNKNOWN_ERROR";
            case BleErrorEnum.GATT_WRITE_UNKNOWN_ERROR:
                return "GATT_WRITE_UNKNOWN_ERROR";
            case BleErrorEnum.GATT_WRITE_AND_READ_UNKNOWN_ERROR:
                return "GATT_WRITE_AND_READ_UNKNOWN_ERROR";
            case BleErrorEnum.GATT_WRITE_DESCRIPTOR_UNKNOWN_ERROR:
                return "GATT_WRITE_DESCRIPTOR_UNKNOWN_ERROR";
            case BleErrorEnum.CAMERA_NOT_FOUND:
                return "CAMERA_NOT_FOUND";
            case BleErrorEnum.CAMERA_NOT_READY:
                return "CAMERA_NOT_READY";
            case BleErrorEnum.BLE_NOT_AVAILABLE:
                return "BLE_NOT_AVAILABLE";
            case BleErrorEnum.CONNECT_ERROR_SERVICE_DISCOVERY:
                return "CONNECT_ERROR_SERVICE_DISCOVERY";
            case BleErrorEnum.CONNECT_ERROR_SYSTEM_DISCONNECTED:
                return "CONNECT_ERROR_SYSTEM_DISCONNECTED";
            case BleErrorEnum.CONNECT_ERROR_PAIRING:
                return "CONNECT_ERROR_PAIRING";
            case BleErrorEnum.RESOURCES_FINISHED:
                return "RESOURCES_FINISHED";
            default:
                // For example, 2005 becomes "STACK_ERROR_2005".
                return "STACK_ERROR_" + error;
        }
    }
}
