/*
 * Declares the camera status id constants; ALL_STATUS_IDS lists every id, and the Value annotation
 * lets lint check int arguments against the same set.
 */
package com.torterex.wsdk.domain.camera.status;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Constants for camera status ids
 */
public class CameraStatusEnum {

    public static final int STANDARD = 1;

    static final int[] ALL_STATUS_IDS = {
            STANDARD,
    };

    @IntDef({
            STANDARD,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Value {
    }
}
