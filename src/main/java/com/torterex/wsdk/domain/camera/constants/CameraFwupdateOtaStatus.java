package com.torterex.wsdk.domain.camera.constants;

import com.squareup.wire.WireEnum;

/**
 * The firmware update state in a camera status reply (status 41): an update the camera downloads
 * itself, or one a phone ("smarty") sends it.
 */
public enum CameraFwupdateOtaStatus implements WireEnum {
    IDLE(0),
    DOWNLOADING(1),
    VERIFYING(2),
    DOWNLOAD_FAILED(3),
    VERIFY_FAILED(4),
    READY(5),
    SMARTY_DOWNLOADING(6),
    SMARTY_VERIFYING(7),
    SMARTY_DOWNLOAD_FAILED(8),
    SMARTY_VERIFY_FAILED(9),
    SMARTY_READY(10);

    private final int value;

    CameraFwupdateOtaStatus(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    public int value() {
        return value;
    }
}
