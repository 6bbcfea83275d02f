/*
 * Names the expected BLE-CP command responses and attaches a byte array to each, which getValue()
 * returns as stored.
 */
package com.torterex.wsdk.domain.camera.network.ble;

/**
 * BLE-CP response bytes
 */
public enum BleCpCommandResponses {

    SET_SHUTTER_SUCCESS(new byte[] {}),
    CHANGE_CAMERA_MODE_GROUP_SUCCESS(new byte[] {}),
    CHANGE_CAMERA_MODE_SUCCESS(new byte[] {}),
    SET_WIFI_MODE_SUCCESS(new byte[] {}),
    VIDEO_PROTUNE_RESET_SUCCESS(new byte[] {}),
    MULTISHOT_PROTUNE_RESET_SUCCESS(new byte[] {}),
    PHOTO_PROTUNE_RESET_SUCCESS(new byte[] {}),
    SET_LOCATE_ON_SUCCESS(new byte[] {}),
    POWER_OFF_SUCCESS(new byte[] {}),
    SLEEP_SUCCESS(new byte[] {}),
    TAG_SUCCESS(new byte[] {}),
    SET_DATE_TIME_SUCCESS(new byte[] {});

    BleCpCommandResponses(byte[] value) {
        mValue = value;
    }

    private final byte[] mValue;

    /**
     * Returns the enum's own array rather than a copy, so all callers share one array per
     * constant.
     */
    public byte[] getValue() {
        return mValue;
    }
}
