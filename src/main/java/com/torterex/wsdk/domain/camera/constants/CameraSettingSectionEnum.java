/*
 * Normalizes setting-section group names reported by the camera into a fixed set of constants.
 * toEnum returns the matching constant, or UNKNOWN for any other name. Value lists the nine known
 * sections for lint checking.
 */
package com.torterex.wsdk.domain.camera.constants;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CameraSettingSectionEnum {
    public static final String VIDEO_SETTINGS = "GPCAMERA_GROUP_VIDEO";
    public static final String PHOTO_SETTINGS = "GPCAMERA_GROUP_PHOTO";
    public static final String MULTISHOT_SETTINGS = "GPCAMERA_GROUP_MULTI_SHOT";
    public static final String SETUP = "GPCAMERA_GROUP_SETUP";
    public static final String DELETE = "GPCAMERA_GROUP_DELETE_ID";
    public static final String CAMERA_INFO = "GPCAMERA_GROUP_CAMERA_INFO";
    public static final String CAMERA_STATUS = "GPCAMERA_GROUP_CAMERA_STATUS";
    public static final String CONNECTIONS = "GPCAMERA_GROUP_CONNECTIONS";
    public static final String WIRELESS_CONTROLS = "GPCAMERA_GROUP_WIRELESS_CONTROLS";
    /**
     * Returned by toEnum for any unrecognized name. It is not listed in Value.
     */
    public static final String UNKNOWN = "UNKNOWN";

    /**
     * Source-retained, so it only guides lint checks and does not restrict values at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {
            VIDEO_SETTINGS,
            PHOTO_SETTINGS,
            MULTISHOT_SETTINGS,
            SETUP,
            DELETE,
            CAMERA_INFO,
            CAMERA_STATUS,
            CONNECTIONS,
            WIRELESS_CONTROLS,
    })
    public @interface Value{}

    /**
     * @param name section string from camera.
     * @return string that is easier to work with.
     */
    public static @Value String toEnum(String name) {
        // Each case returns the constant itself, so for a known name the result equals the input.
        // For example, "GPCAMERA_GROUP_PHOTO" gives PHOTO_SETTINGS, while "gpcamera_group_photo"
        // gives UNKNOWN because matching is case-sensitive. A null name throws
        // NullPointerException from the String switch.
        String returnValue;
        switch (name) {
            case VIDEO_SETTINGS:
                returnValue = VIDEO_SETTINGS;
                break;
            case PHOTO_SETTINGS:
                returnValue = PHOTO_SETTINGS;
                break;
            case MULTISHOT_SETTINGS:
                returnValue = MULTISHOT_SETTINGS;
                break;
            case SETUP:
                returnValue = SETUP;
                break;
            case DELETE:
                returnValue = DELETE;
                break;
            case CAMERA_INFO:
                returnValue = CAMERA_INFO;
                break;
            case CAMERA_STATUS:
                returnValue = CAMERA_STATUS;
                break;
            case CONNECTIONS:
                returnValue = CONNECTIONS;
                break;
            case WIRELESS_CONTROLS:
                returnValue = WIRELESS_CONTROLS;
                break;
            default:
                returnValue = UNKNOWN;
        }
        return returnValue;
    }
}
