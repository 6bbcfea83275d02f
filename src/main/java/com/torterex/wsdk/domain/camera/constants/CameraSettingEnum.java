/*
 * Defines camera setting identifiers as numeric strings and converts an identifier back into the
 * name of its constant. Callers pass one of the string constants wherever a setting ID is needed,
 * and toEnum switches over those same constants to return the matching name, falling back to
 * "UNKNOWN". The Value annotation marks parameters meant to hold one of these IDs, but the
 * compiler drops it, so nothing at runtime checks it. The class holds no mutable state.
 */
package com.torterex.wsdk.domain.camera.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Only String constants and a lookup method live here, not a Java enum; despite its name, toEnum
 * returns a String name and never an enum value.
 */
public class CameraSettingEnum {
    //Camera setting IDs
    public static final String VIDEO_DEFAULT_SUB_MODE = "1";
    public static final String VIDEO_RESOLUTION = "2";
    public static final String VIDEO_FPS = "3";
    public static final String VIDEO_FOV = "4";
    public static final String VIDEO_TIMELAPSE_RATE = "5";
    public static final String VIDEO_LOOPING = "6";
    public static final String VIDEO_PIV = "7";
    public static final String VIDEO_LOW_LIGHT = "8";
    public static final String VIDEO_SPOT_METER = "9";
    public static final String VIDEO_PROTUNE = "10";
    public static final String VIDEO_PROTUNE_WHITE_BALANCE = "11";
    public static final String VIDEO_PROTUNE_COLOR = "12";
    public static final String VIDEO_PROTUNE_ISO = "13";
    public static final String VIDEO_PROTUNE_SHARPNESS = "14";
    public static final String VIDEO_PROTUNE_EV = "15";
    /**
     * Photo settings occupy "16" to "26", directly after the video block that ends at "15".
     */
    public static final String PHOTO_DEFAULT_SUB_MODE = "16";
    public static final String PHOTO_RESOLUTION = "17";
    public static final String PHOTO_CONTINUOUS_RATE = "18";
    public static final String PHOTO_EXPOSURE_TIME = "19";
    public static final String PHOTO_SPOT_METER = "20";
    public static final String PHOTO_PROTUNE = "21";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE = "22";
    public static final String PHOTO_PROTUNE_COLOR = "23";
    public static final String PHOTO_PROTUNE_ISO = "24";
    public static final String PHOTO_PROTUNE_SHARPNESS = "25";
    public static final String PHOTO_PROTUNE_EV = "26";
    /**
     * Multi-shot settings run "27" to "39"; their protune entries follow the same order as the
     * video and photo blocks: white balance, color, ISO, sharpness, then EV.
     */
    public static final String MULTI_SHOT_DEFAULT_SUB_MODE = "27";
    public static final String MULTI_SHOT_RESOLUTION = "28";
    public static final String MULTI_SHOT_BURST_RATE = "29";
    public static final String MULTI_SHOT_TIMELAPSE_RATE = "30";
    public static final String MULTI_SHOT_EXPOSURE_TIME = "31";
    public static final String MULTI_SHOT_NIGHTLAPSE_RATE = "32";
    public static final String MULTI_SHOT_SPOT_METER = "33";
    public static final String MULTI_SHOT_PROTUNE = "34";
    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE = "35";
    public static final String MULTI_SHOT_PROTUNE_COLOR = "36";
    public static final String MULTI_SHOT_PROTUNE_ISO = "37";
    public static final String MULTI_SHOT_PROTUNE_SHARPNESS = "38";
    public static final String MULTI_SHOT_PROTUNE_EV = "39";
    /**
     * Broadcast settings take "40" to "48" here; the broadcast GOP size, IDR interval and bit rate
     * entries are declared further down with IDs "65" to "67".
     */
    public static final String BROADCAST_DEFAULT_SUB_MODE = "40";
    public static final String BROADCAST_RESOLUTION = "41";
    public static final String BROADCAST_FPS = "42";
    public static final String BROADCAST_FOV = "43";
    public static final String BROADCAST_RECORD_RESOLUTION = "44";
    public static final String BROADCAST_RECORD_FPS = "45";
    public static final String BROADCAST_RECORD_FOV = "46";
    public static final String BROADCAST_WINDOW_SIZE = "47";
    public static final String BROADCAST_PRIVACY = "48";
    /**
     * From here values are no longer in ascending order: this setup block mixes IDs from "49" to
     * "64" with later IDs such as "89", "91", "87" and "88", so check a candidate value against
     * every constant by number rather than by position before adding a new ID.
     */
    public static final String SETUP_DEFAULT_APP_MODE = "53";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT = "89";
    public static final String SETUP_ORIENTATION = "52";
    public static final String SETUP_QUICK_CAPTURE = "54";
    public static final String SETUP_LED = "55";
    /**
     * The _V2 and _FLAT constants are separate IDs from their base settings; for example,
     * SETUP_LED is "55" and SETUP_LED_V2 is "91", and toEnum reports each under its own name.
     */
    public static final String SETUP_LED_V2 = "91";
    public static final String SETUP_BEEP_VOLUME = "56";
    public static final String SETUP_BEEP_VOLUME_V2 = "87";
    public static final String SETUP_LCD_BRIGHTNESS = "49";
    public static final String SETUP_LCD_BRIGHTNESS_V2 = "88";
    public static final String SETUP_LCD_LOCK = "50";
    public static final String SETUP_LCD_SLEEP = "51";
    public static final String SETUP_VIDEO_FORMAT = "57";
    public static final String SETUP_OSD = "58";
    public static final String SETUP_AUTO_POWER_DOWN = "59";
    public static final String SETUP_STREAM_GOP_SIZE = "60";
    public static final String SETUP_STREAM_IDR_INTERVAL = "61";
    public static final String SETUP_STREAM_BIT_RATE = "62";
    public static final String SETUP_WIRELESS_MODE = "63";
    public static final String SETUP_STREAM_WINDOW_SIZE = "64";
    /**
     * These three broadcast IDs sit among the setup constants but keep the BROADCAST_ prefix, and
     * toEnum returns their BROADCAST_ names.
     */
    public static final String BROADCAST_GOP_SIZE = "65";
    public static final String BROADCAST_IDR_INTERVAL = "66";
    public static final String BROADCAST_BIT_RATE = "67";
    /**
     * Audio IDs are declared out of numeric order, with "80" before "79" and "81".
     */
    public static final String AUDIO_OPTION = "80";
    public static final String AUDIO_PROTUNE = "79";
    public static final String AUDIO_PROTUNE_OPTION = "81";
    /**
     * The ISO minimum entries for photo and multi-shot, "75" and "76", sit between the audio IDs
     * and the remaining photo IDs.
     */
    public static final String PHOTO_PROTUNE_ISO_MIN = "75";
    public static final String MULTI_SHOT_PROTUNE_ISO_MIN = "76";
    public static final String PHOTO_SINGLE_WDR = "77";
    public static final String VIDEO_EIS = "78";
    public static final String PHOTO_SINGLE_RAW = "82";
    public static final String SETUP_GPS = "83";
    public static final String SETUP_LANGUAGE = "84";
    public static final String SETUP_VOICE_CONTROL_LANGUAGE = "85";
    public static final String SETUP_LOCAL_VOICE_CONTROL = "86";
    public static final String VIDEO_PROTUNE_ISO_MODE = "74";
    public static final String SETUP_DIVE_SENSITIVITY = "90";
    /**
     * VIDEO_EXPOSURE_TIME is "73", the lowest value in this trailing group, even though it is
     * declared last.
     */
    public static final String VIDEO_EXPOSURE_TIME = "73";

    //Current active sub mode for video, photo, multi-shot and broadcast.
    public static final String VIDEO_CURRENT_SUB_MODE = "68";
    /**
     * The current sub mode IDs "68" to "71" follow the same video, photo, multi-shot, broadcast
     * order as the default sub mode IDs "1", "16", "27" and "40".
     */
    public static final String PHOTO_CURRENT_SUB_MODE = "69";
    public static final String MULTI_SHOT_CURRENT_SUB_MODE = "70";
    public static final String BROADCAST_CURRENT_SUB_MODE = "71";
    /**
     * SETUP_LCD ("72") is a distinct ID from SETUP_LCD_BRIGHTNESS ("49"), SETUP_LCD_LOCK ("50")
     * and SETUP_LCD_SLEEP ("51").
     */
    public static final String SETUP_LCD = "72";

    public static String toEnum(@Value String value) {
        // Case order does not change the result because every label is distinct. When adding a
        // setting, add both the constant and a case here, or the new ID will come back as
        // "UNKNOWN".
        switch (value) {
            case VIDEO_DEFAULT_SUB_MODE:
                return "VIDEO_DEFAULT_SUB_MODE";
            case VIDEO_RESOLUTION:
                return "VIDEO_RESOLUTION";
            case VIDEO_FPS:
                return "VIDEO_FPS";
            case VIDEO_FOV:
                return "VIDEO_FOV";
            case VIDEO_TIMELAPSE_RATE:
                return "VIDEO_TIMELAPSE_RATE";
            case VIDEO_LOOPING:
                return "VIDEO_LOOPING";
            case VIDEO_PIV:
                return "VIDEO_PIV";
            case VIDEO_LOW_LIGHT:
                return "VIDEO_LOW_LIGHT";
            case VIDEO_SPOT_METER:
                return "VIDEO_SPOT_METER";
            case VIDEO_PROTUNE:
                return "VIDEO_PROTUNE";
            case VIDEO_PROTUNE_WHITE_BALANCE:
                return "VIDEO_PROTUNE_WHITE_BALANCE";
            case VIDEO_PROTUNE_COLOR:
                return "VIDEO_PROTUNE_COLOR";
            case VIDEO_PROTUNE_ISO:
                return "VIDEO_PROTUNE_ISO";
            case VIDEO_PROTUNE_SHARPNESS:
                return "VIDEO_PROTUNE_SHARPNESS";
            case VIDEO_PROTUNE_EV:
                return "VIDEO_PROTUNE_EV";
            case PHOTO_DEFAULT_SUB_MODE:
                return "PHOTO_DEFAULT_SUB_MODE";
            case PHOTO_RESOLUTION:
                return "PHOTO_RESOLUTION";
            case PHOTO_CONTINUOUS_RATE:
                return "PHOTO_CONTINUOUS_RATE";
            case PHOTO_EXPOSURE_TIME:
                return "PHOTO_EXPOSURE_TIME";
            case PHOTO_SPOT_METER:
                return "PHOTO_SPOT_METER";
            case PHOTO_PROTUNE:
                return "PHOTO_PROTUNE";
            case PHOTO_PROTUNE_WHITE_BALANCE:
                return "PHOTO_PROTUNE_WHITE_BALANCE";
            case PHOTO_PROTUNE_COLOR:
                return "PHOTO_PROTUNE_COLOR";
            case PHOTO_PROTUNE_ISO:
                return "PHOTO_PROTUNE_ISO";
            case PHOTO_PROTUNE_SHARPNESS:
                return "PHOTO_PROTUNE_SHARPNESS";
            case PHOTO_PROTUNE_EV:
                return "PHOTO_PROTUNE_EV";
            case MULTI_SHOT_DEFAULT_SUB_MODE:
                return "MULTI_SHOT_DEFAULT_SUB_MODE";
            case MULTI_SHOT_RESOLUTION:
                return "MULTI_SHOT_RESOLUTION";
            case MULTI_SHOT_BURST_RATE:
                return "MULTI_SHOT_BURST_RATE";
            case MULTI_SHOT_TIMELAPSE_RATE:
                return "MULTI_SHOT_TIMELAPSE_RATE";
            case MULTI_SHOT_EXPOSURE_TIME:
                return "MULTI_SHOT_EXPOSURE_TIME";
            case MULTI_SHOT_NIGHTLAPSE_RATE:
                return "MULTI_SHOT_NIGHTLAPSE_RATE";
            case MULTI_SHOT_SPOT_METER:
                return "MULTI_SHOT_SPOT_METER";
            case MULTI_SHOT_PROTUNE:
                return "MULTI_SHOT_PROTUNE";
            case MULTI_SHOT_PROTUNE_WHITE_BALANCE:
                return "MULTI_SHOT_PROTUNE_WHITE_BALANCE";
            case MULTI_SHOT_PROTUNE_COLOR:
                return "MULTI_SHOT_PROTUNE_COLOR";
            case MULTI_SHOT_PROTUNE_ISO:
                return "MULTI_SHOT_PROTUNE_ISO";
            case MULTI_SHOT_PROTUNE_SHARPNESS:
                return "MULTI_SHOT_PROTUNE_SHARPNESS";
            case MULTI_SHOT_PROTUNE_EV:
                return "MULTI_SHOT_PROTUNE_EV";
            case BROADCAST_DEFAULT_SUB_MODE:
                return "BROADCAST_DEFAULT_SUB_MODE";
            case BROADCAST_RESOLUTION:
                return "BROADCAST_RESOLUTION";
            case BROADCAST_FPS:
                return "BROADCAST_FPS";
            case BROADCAST_FOV:
                return "BROADCAST_FOV";
            case BROADCAST_RECORD_RESOLUTION:
                return "BROADCAST_RECORD_RESOLUTION";
            case BROADCAST_RECORD_FPS:
                return "BROADCAST_RECORD_FPS";
            case BROADCAST_RECORD_FOV:
                return "BROADCAST_RECORD_FOV";
            case BROADCAST_PRIVACY:
                return "BROADCAST_PRIVACY";
            case BROADCAST_WINDOW_SIZE:
                return "BROADCAST_WINDOW_SIZE";
            case SETUP_DEFAULT_APP_MODE:
                return "SETUP_DEFAULT_APP_MODE";
            case SETUP_ORIENTATION:
                return "SETUP_ORIENTATION";
            case SETUP_QUICK_CAPTURE:
                return "SETUP_QUICK_CAPTURE";
            case SETUP_BEEP_VOLUME:
                return "SETUP_BEEP_VOLUME";
            case SETUP_LCD_BRIGHTNESS:
                return "SETUP_LCD_BRIGHTNESS";
            case SETUP_LCD_LOCK:
                return "SETUP_LCD_LOCK";
            case SETUP_LCD_SLEEP:
                return "SETUP_LCD_SLEEP";
            case SETUP_VIDEO_FORMAT:
                return "SETUP_VIDEO_FORMAT";
            case SETUP_OSD:
                return "SETUP_OSD";
            case SETUP_AUTO_POWER_DOWN:
                return "SETUP_AUTO_POWER_DOWN";
            case SETUP_STREAM_GOP_SIZE:
                return "SETUP_STREAM_GOP_SIZE";
            case SETUP_STREAM_IDR_INTERVAL:
                return "SETUP_STREAM_IDR_INTERVAL";
            case SETUP_STREAM_BIT_RATE:
                return "SETUP_STREAM_BIT_RATE";
            case SETUP_WIRELESS_MODE:
                return "SETUP_WIRELESS_MODE";
            case SETUP_STREAM_WINDOW_SIZE:
                return "SETUP_STREAM_WINDOW_SIZE";
            case VIDEO_CURRENT_SUB_MODE:
                return "VIDEO_CURRENT_SUB_MODE";
            case PHOTO_CURRENT_SUB_MODE:
                return "PHOTO_CURRENT_SUB_MODE";
            case MULTI_SHOT_CURRENT_SUB_MODE:
                return "MULTI_SHOT_CURRENT_SUB_MODE";
            case BROADCAST_CURRENT_SUB_MODE:
                return "BROADCAST_CURRENT_SUB_MODE";
            case BROADCAST_BIT_RATE:
                return "BROADCAST_BIT_RATE";
            case BROADCAST_GOP_SIZE:
                return "BROADCAST_GOP_SIZE";
            case BROADCAST_IDR_INTERVAL:
                return "BROADCAST_IDR_INTERVAL";
            case AUDIO_OPTION:
                return "AUDIO_OPTION";
            case AUDIO_PROTUNE:
                return "AUDIO_PROTUNE";
            case AUDIO_PROTUNE_OPTION:
                return "AUDIO_PROTUNE_OPTION";
            case MULTI_SHOT_PROTUNE_ISO_MIN:
                return "MULTI_SHOT_PROTUNE_ISO_MIN";
            case PHOTO_PROTUNE_ISO_MIN:
                return "PHOTO_PROTUNE_ISO_MIN";
            case PHOTO_SINGLE_WDR:
                return "PHOTO_SINGLE_WDR";
            case VIDEO_EIS:
                return "VIDEO_EIS";
            case PHOTO_SINGLE_RAW:
                return "PHOTO_SINGLE_RAW";
            case SETUP_GPS:
                return "SETUP_GPS";
            case SETUP_LANGUAGE:
                return "SETUP_LANGUAGE";
            case SETUP_VOICE_CONTROL_LANGUAGE:
                return "SETUP_VOICE_CONTROL_LANGUAGE";
            case SETUP_LOCAL_VOICE_CONTROL:
                return "SETUP_LOCAL_VOICE_CONTROL";
            case SETUP_BEEP_VOLUME_V2:
                return "SETUP_BEEP_VOLUME_V2";
            case SETUP_LCD_BRIGHTNESS_V2:
                return "SETUP_LCD_BRIGHTNESS_V2";
            case VIDEO_PROTUNE_ISO_MODE:
                return "VIDEO_PROTUNE_ISO_MODE";
            case SETUP_LCD:
                return "SETUP_LCD";
            case SETUP_DIVE_SENSITIVITY:
                return "SETUP_DIVE_SENSITIVITY";
            case SETUP_LED:
                return "SETUP_LED";
            case SETUP_DEFAULT_APP_MODE_FLAT:
                return "SETUP_DEFAULT_APP_MODE_FLAT";
            case SETUP_LED_V2:
                return "SETUP_LED_V2";
            case VIDEO_EXPOSURE_TIME:
                return "VIDEO_EXPOSURE_TIME";
            // Any ID not matched above, including values outside "1" to "91", ends here and
            // returns the literal "UNKNOWN" rather than null, so callers get a non-null name for
            // every non-null input.
            default:
                return "UNKNOWN";
        }
    }

    /**
     * SOURCE retention means the compiler discards this annotation, so it is absent from class
     * files and invisible to reflection. It only documents that a String parameter should be one
     * of the IDs above, and nothing in this class validates that.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Value {
    }
}
