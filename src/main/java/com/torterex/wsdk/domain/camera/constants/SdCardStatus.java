package com.torterex.wsdk.domain.camera.constants;

/**
 * The SD card state in a camera status reply (status 33).
 */
public enum SdCardStatus {
    OK(0),
    Full(1),
    Missing(2),
    Error(3),
    Busy(4);

    private final int mValue;

    SdCardStatus(int value) {
        mValue = value;
    }

    /**
     * An unknown value counts as an error.
     */
    public static SdCardStatus fromValue(int value) {
        for (SdCardStatus status : values()) {
            if (status.mValue == value) {
                return status;
            }
        }
        return Error;
    }
}
