package com.torterex.wsdk.domain.camera.constants;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Camera radio state enumeration for BLE and Wifi
 */
public class RadioStateEnum {

    /** Camera radio state is unknown */
    public static final int UNKNOWN = -1;

    /** Camera radio is scanning */
    public static final int SCANNING = 1;

    /** Camera radio is connected */
    public static final int CONNECTED = 2;

    /** Camera radio is disconnected */
    public static final int DISCONNECTED = 3;

    /**
     * State of the radio of the camera can be (WiFi or BLE)
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            UNKNOWN,
            SCANNING,
            CONNECTED,
            DISCONNECTED
    })
    public @interface Value {}
}
