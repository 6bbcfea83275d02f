/*
 * Names the BLE-CP commands and attaches to each the byte sequence returned by getCommandBytes();
 * the enum holds no other state or behaviour. Sequences range from zero to three bytes in length.
 */
package com.torterex.wsdk.domain.camera.network.ble;

/**
 * BLE-CP commands.
 */
public enum BleCpCommands {

    SHUTTER_ON(new byte[] {0x01, 0x01, 0x01}),
    SHUTTER_OFF(new byte[] {}),
    MODE_GROUP_VIDEO(new byte[] {}),
    MODE_GROUP_PHOTO(new byte[] {}),
    MODE_GROUP_MULTISHOT(new byte[] {}),
    MODE_VIDEO_VIDEO(new byte[] {}),
    MODE_VIDEO_TIMELAPSE(new byte[] {}),
    MODE_VIDEO_PHOTO(new byte[] {}),
    MODE_VIDEO_LOOPING(new byte[] {}),
    MODE_PHOTO_SINGLE(new byte[] {}),
    MODE_PHOTO_CONTINUOUS(new byte[] {}),
    MODE_PHOTO_NIGHT(new byte[] {}),
    MODE_MULTISHOT_BURST(new byte[] {}),
    MODE_MULTISHOT_TIMELAPSE(new byte[] {}),
    MODE_MULTISHOT_NIGHTLAPSE(new byte[] {}),
    POWER_OFF_CAMERA(new byte[] {0x04}),
    SLEEP(new byte[] {0x05}),
    VIDEO_PROTUNE_RESET(new byte[] {}),
    MULTISHOT_VIDEO_PROTUNE_RESET(new byte[] {}),
    PHOTO_PROTUNE_RESET(new byte[] {}),
    LOCATE_ON(new byte[] {}),
    LOCATE_OFF(new byte[] {}),
    WIFI_ON(new byte[] {}),
    WIFI_OFF(new byte[] {}),
    TAG(new byte[] {0x18}),
    GET_JSON(new byte[] {0x3B}),
    GET_JSON_VERSION(new byte[] {0x3A}),
    GET_CAMERA_INFO(new byte[] {0x3C});

    BleCpCommands(byte[] commandBytes) {
        // Keeps the given array by reference; no copy is made.
        mCommandBytes = commandBytes;
    }

    private final byte[] mCommandBytes;

    /**
     * Returns the stored array itself, so every caller shares the one instance held by each
     * constant.
     */
    public byte[] getCommandBytes() {
        return mCommandBytes;
    }
}
