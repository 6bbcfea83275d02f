/*
 * Holds camera command names as string constants and offers a way to check a string against them.
 * The Value annotation is kept only in source, so lint can flag String arguments that are not one
 * of these constants. toEnum does the run-time check: it switches on the string and returns the
 * matching constant, or the text UNKNOWN. The fields, the annotation's list and the switch cases
 * have to be kept in step. A constant left out of the switch is reported as UNKNOWN, and one left
 * out of the list draws lint warnings wherever it is passed.
 */
package com.torterex.wsdk.domain.camera.constants;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Only static members live here, so no state is shared between calls and nothing needs to be set
 * up before toEnum or the constants are used.
 */
public class CameraCommandEnum {

    /**
     * RetentionPolicy.SOURCE drops the annotation when compiling, so the allowed set is checked
     * only by tooling such as Android lint. At run time any String, including ones outside this
     * list, can still reach a parameter marked with Value.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ANALYTICS_FILE_CLEAR, ANALYTICS_FILE_GET, AP_CONTROL, BATTERY_LEVEL_ID, CANCEL_PAIR_WIRELESS_ID, CANCEL_PAIR_WIRELESS_REMOTE_ID, CHANGE_SETTING, CROSS_CLIENT_GET_ASSOCIATION_STATE, CROSS_CLIENT_GET_CLIENT_ID, CROSS_CLIENT_SET_ASSOCIATION_STATE, CROSS_CLIENT_SET_AUTH_CODE, DELETE_ALL_FILES_ID, DELETE_FILE_GROUP, DELETE_FILE_ID, DELETE_FILE_ID_V2, DELETE_LAST_FILE_ID, EXPOSURE_SELECT_RESET, EXPOSURE_SELECT_SET, FACTORY_RESET, FWUPDATE_DOWNLOAD_CANCEL, FWUPDATE_DOWNLOAD_DONE, FWUPDATE_DOWNLOAD_FILE, FWUPDATE_DOWNLOAD_START, GENERIC, GET_STATUS, GET_WIFI_CONFIG, HILIGHT_ADD_PHOTO_MOMENT, HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT, HILIGHT_REMOVE_PHOTO_MOMENT, HILIGHT_REMOVE_VIDEO_PLAYBACK_MOMENT, INFO, INFO_NAME_ID, INFO_VERSION_ID, LOCATE_ID, MEDIA_LIST, MEDIA_LIST_V2, MEDIA_LIST_V4, MEDIA_METADATA, MEDIA_METADATA_V4, LOCAL_INIT_CAMERA, LOCAL_WIFI, MEDIA_OFFLOAD_ENABLE, MEDIA_OFFLOAD_GET_STATUS, MODE, MULTISHOT_PROTUNE_RESET_TO_DEFAULT, NETWORK_CONNECT_EXISTING_AP, NETWORK_CONNECT_NEW_AP, NETWORK_DELETE_AP, NETWORK_GET_AP_LIST, NETWORK_GET_CAPABILITIES, NETWORK_NAME_ID, NETWORK_START_AP_SCAN, NETWORK_VERSION_ID, PHOTO_PROTUNE_RESET_TO_DEFAULT, POWER_ID, PREVIEW, PREVIEW_ENABLED, PREVIEW_LEGACY, PREVIEW_V2, PREVIEW_V3, RC_PAIR, SDCARD_CAPACITY_ID, SENSOR_GET_AUTOCONNECT, SENSOR_GET_PAIR_STATUS, SENSOR_GET_SCAN_RESULTS, SENSOR_PAIR_START, SENSOR_PAIR_STOP, SENSOR_PAIRING_AVAILABLE, SENSOR_SCAN, SENSOR_SET_AUTOCONNECT, SENSOR_SET_PAIRING_PHASE, SENSOR_WHITELIST, SENSOR_WHITELIST_CONFIGURE, SENSOR_WHITELIST_DEVICE_INFO, SENSOR_WHITELIST_REMOVE, SESSION_LIST, SET_DATE_AND_TIME_ID, SET_WIFI_CONFIG, SET_WIFI_CONFIG_V2, SHUTTER, SLEEP, SSID_DELETE, SSID_LIST, SSID_SAVE, SSID_SCAN, SSID_SELECT, SUBMODE, TAG_MOMENT, USE_CURRENT_WIRELESS_REMOTE_ID, USE_NEW_WIRELESS_REMOTE_ID, VIDEO_PROTUNE_RESET_TO_DEFAULT, WIFI_BACPAC_BATTERY_LEVEL_ID, WIFI_RESET_MODULE, WIRELESS_GET_POWER_POLICY, WIRELESS_PAIRING_COMPLETE, WIRELESS_SET_POWER_POLICY })
    public @interface Value {

    }

    /**
     * Can be used to get the command name an API integrator passed in from the command enum
     *
     * @param command command enum associated with command
     * @return command as a string
     */
    public static String toEnum(@Value String command) {

        // Java switches on a String by its hashCode and then equals, so matching is exact and
        // case-sensitive. For example, toEnum("GPCAMERA_SHUTTER") returns the SHUTTER constant,
        // while "gpcamera_shutter" or the bare field name "SHUTTER" falls through to UNKNOWN. A
        // null command throws NullPointerException at this switch instead of reaching the
        // fallback.
        switch (command) {
            // Each case returns the very constant it matched, which is an interned literal, so
            // callers may compare the result to the constant by reference as well as by equals.
            case ANALYTICS_FILE_CLEAR: {
                return ANALYTICS_FILE_CLEAR;
            }
            // Case labels must be distinct compile-time constants, so if two fields ever shared a
            // value this class would stop compiling rather than silently picking one.
            case ANALYTICS_FILE_GET: {
                return ANALYTICS_FILE_GET;
            }
            case AP_CONTROL: {
                return AP_CONTROL;
            }
            case BATTERY_LEVEL_ID: {
                return BATTERY_LEVEL_ID;
            }
            case CANCEL_PAIR_WIRELESS_ID: {
                return CANCEL_PAIR_WIRELESS_ID;
            }
            case CANCEL_PAIR_WIRELESS_REMOTE_ID: {
                return CANCEL_PAIR_WIRELESS_REMOTE_ID;
            }
            case CHANGE_SETTING: {
                return CHANGE_SETTING;
            }
            case CROSS_CLIENT_GET_ASSOCIATION_STATE: {
                return CROSS_CLIENT_GET_ASSOCIATION_STATE;
            }
            case CROSS_CLIENT_GET_CLIENT_ID: {
                return CROSS_CLIENT_GET_CLIENT_ID;
            }
            case CROSS_CLIENT_SET_ASSOCIATION_STATE: {
                return CROSS_CLIENT_SET_ASSOCIATION_STATE;
            }
            case CROSS_CLIENT_SET_AUTH_CODE: {
                return CROSS_CLIENT_SET_AUTH_CODE;
            }
            case DELETE_ALL_FILES_ID: {
                return DELETE_ALL_FILES_ID;
            }
            case DELETE_FILE_GROUP: {
                return DELETE_FILE_GROUP;
            }
            case DELETE_FILE_ID: {
                return DELETE_FILE_ID;
            }
            // DELETE_FILE_ID_V2 is a separate value from DELETE_FILE_ID, so it comes back as
            // itself and is never folded into the older name.
            case DELETE_FILE_ID_V2: {
                return DELETE_FILE_ID_V2;
            }
            case DELETE_LAST_FILE_ID: {
                return DELETE_LAST_FILE_ID;
            }
            case EXPOSURE_SELECT_RESET: {
                return EXPOSURE_SELECT_RESET;
            }
            case EXPOSURE_SELECT_SET: {
                return EXPOSURE_SELECT_SET;
            }
            case FACTORY_RESET: {
                return FACTORY_RESET;
            }
            case FWUPDATE_DOWNLOAD_CANCEL: {
                return FWUPDATE_DOWNLOAD_CANCEL;
            }
            case FWUPDATE_DOWNLOAD_DONE: {
                return FWUPDATE_DOWNLOAD_DONE;
            }
            case FWUPDATE_DOWNLOAD_FILE: {
                return FWUPDATE_DOWNLOAD_FILE;
            }
            case FWUPDATE_DOWNLOAD_START: {
                return FWUPDATE_DOWNLOAD_START;
            }
            // GENERIC is matched like any other command; its value carries the same prefix, so
            // "GPCAMERA_GENERIC" matches here but "GENERIC" does not.
            case GENERIC: {
                return GENERIC;
            }
            case GET_STATUS: {
                return GET_STATUS;
            }
            case GET_WIFI_CONFIG: {
                return GET_WIFI_CONFIG;
            }
            case HILIGHT_ADD_PHOTO_MOMENT: {
                return HILIGHT_ADD_PHOTO_MOMENT;
            }
            case HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT: {
                return HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT;
            }
            case HILIGHT_REMOVE_PHOTO_MOMENT: {
                return HILIGHT_REMOVE_PHOTO_MOMENT;
            }
            case HILIGHT_REMOVE_VIDEO_PLAYBACK_MOMENT: {
                return HILIGHT_REMOVE_VIDEO_PLAYBACK_MOMENT;
            }
            case INFO: {
                return INFO;
            }
            case INFO_NAME_ID: {
                return INFO_NAME_ID;
            }
            case INFO_VERSION_ID: {
                return INFO_VERSION_ID;
            }
            case LOCATE_ID: {
                return LOCATE_ID;
            }
            case MEDIA_LIST: {
                return MEDIA_LIST;
            }
            case MEDIA_LIST_V2: {
                return MEDIA_LIST_V2;
            }
            case MEDIA_LIST_V4: {
                return MEDIA_LIST_V4;
            }
            case MEDIA_METADATA: {
                return MEDIA_METADATA;
            }
            case MEDIA_METADATA_V4: {
                return MEDIA_METADATA_V4;
            }
            // The two local commands sit out of alphabetical order here and in the Value list.
            // Order does not change the result, because at most one label can equal the input.
            case LOCAL_INIT_CAMERA: {
                return LOCAL_INIT_CAMERA;
            }
            case LOCAL_WIFI: {
                return LOCAL_WIFI;
            }
            case MEDIA_OFFLOAD_ENABLE: {
                return MEDIA_OFFLOAD_ENABLE;
            }
            case MEDIA_OFFLOAD_GET_STATUS: {
                return MEDIA_OFFLOAD_GET_STATUS;
            }
            case MODE: {
                return MODE;
            }
            case MULTISHOT_PROTUNE_RESET_TO_DEFAULT: {
                return MULTISHOT_PROTUNE_RESET_TO_DEFAULT;
            }
            case NETWORK_CONNECT_EXISTING_AP: {
                return NETWORK_CONNECT_EXISTING_AP;
            }
            case NETWORK_CONNECT_NEW_AP: {
                return NETWORK_CONNECT_NEW_AP;
            }
            case NETWORK_DELETE_AP: {
                return NETWORK_DELETE_AP;
            }
            case NETWORK_GET_AP_LIST: {
                return NETWORK_GET_AP_LIST;
            }
            case NETWORK_GET_CAPABILITIES: {
                return NETWORK_GET_CAPABILITIES;
            }
            case NETWORK_NAME_ID: {
                return NETWORK_NAME_ID;
            }
            case NETWORK_START_AP_SCAN: {
                return NETWORK_START_AP_SCAN;
            }
            case NETWORK_VERSION_ID: {
                return NETWORK_VERSION_ID;
            }
            case PHOTO_PROTUNE_RESET_TO_DEFAULT: {
                return PHOTO_PROTUNE_RESET_TO_DEFAULT;
            }
            case POWER_ID: {
                return POWER_ID;
            }
            case PREVIEW: {
                return PREVIEW;
            }
            case PREVIEW_ENABLED: {
                return PREVIEW_ENABLED;
            }
            case PREVIEW_LEGACY: {
                return PREVIEW_LEGACY;
            }
            // Each preview variant has its own case, so a caller passing PREVIEW_V2 gets
            // PREVIEW_V2 back, never PREVIEW or PREVIEW_V3.
            case PREVIEW_V2: {
                return PREVIEW_V2;
            }
            case PREVIEW_V3: {
                return PREVIEW_V3;
            }
            case RC_PAIR: {
                return RC_PAIR;
            }
            case SDCARD_CAPACITY_ID: {
                return SDCARD_CAPACITY_ID;
            }
            case SENSOR_GET_AUTOCONNECT: {
                return SENSOR_GET_AUTOCONNECT;
            }
            case SENSOR_GET_PAIR_STATUS: {
                return SENSOR_GET_PAIR_STATUS;
            }
            case SENSOR_GET_SCAN_RESULTS: {
                return SENSOR_GET_SCAN_RESULTS;
            }
            case SENSOR_PAIR_START: {
                return SENSOR_PAIR_START;
            }
            case SENSOR_PAIR_STOP: {
                return SENSOR_PAIR_STOP;
            }
            case SENSOR_PAIRING_AVAILABLE: {
                return SENSOR_PAIRING_AVAILABLE;
            }
            case SENSOR_SCAN: {
                return SENSOR_SCAN;
            }
            case SENSOR_SET_AUTOCONNECT: {
                return SENSOR_SET_AUTOCONNECT;
            }
            case SENSOR_SET_PAIRING_PHASE: {
                return SENSOR_SET_PAIRING_PHASE;
            }
            // SENSOR_WHITELIST is a whole value and also the start of three longer ones. Only a
            // full-string match selects this case, so the longer values reach their own cases
            // below.
            case SENSOR_WHITELIST: {
                return SENSOR_WHITELIST;
            }
            case SENSOR_WHITELIST_CONFIGURE: {
                return SENSOR_WHITELIST_CONFIGURE;
            }
            case SENSOR_WHITELIST_DEVICE_INFO: {
                return SENSOR_WHITELIST_DEVICE_INFO;
            }
            case SENSOR_WHITELIST_REMOVE: {
                return SENSOR_WHITELIST_REMOVE;
            }
            case SESSION_LIST: {
                return SESSION_LIST;
            }
            case SET_DATE_AND_TIME_ID: {
                return SET_DATE_AND_TIME_ID;
            }
            case SET_WIFI_CONFIG: {
                return SET_WIFI_CONFIG;
            }
            case SET_WIFI_CONFIG_V2: {
                return SET_WIFI_CONFIG_V2;
            }
            case SHUTTER: {
                return SHUTTER;
            }
            case SLEEP: {
                return SLEEP;
            }
            case SSID_DELETE: {
                return SSID_DELETE;
            }
            case SSID_LIST: {
                return SSID_LIST;
            }
            case SSID_SAVE: {
                return SSID_SAVE;
            }
            case SSID_SCAN: {
                return SSID_SCAN;
            }
            case SSID_SELECT: {
                return SSID_SELECT;
            }
            case SUBMODE: {
                return SUBMODE;
            }
            case TAG_MOMENT: {
                return TAG_MOMENT;
            }
            case USE_CURRENT_WIRELESS_REMOTE_ID: {
                return USE_CURRENT_WIRELESS_REMOTE_ID;
            }
            case USE_NEW_WIRELESS_REMOTE_ID: {
                return USE_NEW_WIRELESS_REMOTE_ID;
            }
            case VIDEO_PROTUNE_RESET_TO_DEFAULT: {
                return VIDEO_PROTUNE_RESET_TO_DEFAULT;
            }
            case WIFI_BACPAC_BATTERY_LEVEL_ID: {
                return WIFI_BACPAC_BATTERY_LEVEL_ID;
            }
            case WIFI_RESET_MODULE: {
                return WIFI_RESET_MODULE;
            }
            case WIRELESS_GET_POWER_POLICY: {
                return WIRELESS_GET_POWER_POLICY;
            }
            case WIRELESS_PAIRING_COMPLETE: {
                return WIRELESS_PAIRING_COMPLETE;
            }
            case WIRELESS_SET_POWER_POLICY: {
                return WIRELESS_SET_POWER_POLICY;
            }
        }
        // Reached for any non-null string with no matching case, such as an empty string or a name
        // missing its prefix. Callers get the literal UNKNOWN rather than null or an exception, so
        // they must test for that text themselves.
        return "UNKNOWN";
    }

    // local
    public static final String LOCAL_INIT_CAMERA = "LOCAL_INIT_CAMERA";
    /**
     * The local commands are the only constants whose values lack the shared prefix. Their values
     * equal the field names, so toEnum("LOCAL_WIFI") matches while toEnum("GENERIC") does not.
     */
    public static final String LOCAL_WIFI = "LOCAL_WIFI";

    // generic
    public static final String GENERIC = "GPCAMERA_GENERIC";

    // camera
    public static final String INFO = "GPCAMERA_INFO";
    /**
     * The five preview constants have distinct values, and toEnum returns the exact variant passed
     * in, for example PREVIEW_LEGACY for "GPCAMERA_PREVIEW_LEGACY".
     */
    public static final String PREVIEW = "GPCAMERA_PREVIEW";
    public static final String PREVIEW_V2 = "GPCAMERA_PREVIEW_V2";
    public static final String PREVIEW_V3 = "GPCAMERA_PREVIEW_V3";
    public static final String PREVIEW_ENABLED = "GPCAMERA_PREVIEW_ENABLED";
    public static final String PREVIEW_LEGACY = "GPCAMERA_PREVIEW_LEGACY";
    public static final String SHUTTER = "GPCAMERA_SHUTTER";
    public static final String SLEEP = "GPCAMERA_SLEEP";
    /**
     * A constant added to this block also needs an entry in the Value list and a case in toEnum,
     * or toEnum reports it as UNKNOWN even though the field exists.
     */
    public static final String MEDIA_LIST = "GPCAMERA_MEDIA_LIST";
    public static final String SESSION_LIST = "GPCAMERA_SESSION_LIST";
    public static final String MEDIA_LIST_V2 = "GPCAMERA_MEDIA_LIST_V2";
    public static final String MEDIA_LIST_V4 = "GPCAMERA_MEDIA_LIST_V4";
    public static final String MEDIA_METADATA = "GPCAMERA_MEDIA_METADATA";
    public static final String MEDIA_METADATA_V4 = "GPCAMERA_MEDIA_METADATA_V4";
    /**
     * The _ID suffix is part of the value itself, so "GPCAMERA_SET_DATE_AND_TIME" without it gives
     * UNKNOWN from toEnum.
     */
    public static final String SET_DATE_AND_TIME_ID = "GPCAMERA_SET_DATE_AND_TIME_ID";
    public static final String SDCARD_CAPACITY_ID = "GPCAMERA_SDCARD_CAPACITY_ID";
    public static final String MODE = "GPCAMERA_MODE";
    public static final String SUBMODE = "GPCAMERA_SUBMODE";
    public static final String FACTORY_RESET = "GPCAMERA_FACTORY_RESET";
    /**
     * The wireless constants differ only in their trailing words. toEnum compares whole strings,
     * so GET and SET power policy are never confused with each other.
     */
    public static final String WIRELESS_PAIRING_COMPLETE = "GPCAMERA_WIRELESS_PAIRING_COMPLETE";
    public static final String WIRELESS_GET_POWER_POLICY = "GPCAMERA_WIRELESS_GET_POWER_POLICY";
    public static final String WIRELESS_SET_POWER_POLICY = "GPCAMERA_WIRELESS_SET_POWER_POLICY";
    public static final String CANCEL_PAIR_WIRELESS_ID = "GPCAMERA_CANCEL_PAIR_WIRELESS_ID";
    public static final String CANCEL_PAIR_WIRELESS_REMOTE_ID = "GPCAMERA_CANCEL_PAIR_WIRELESS_REMOTE_ID";
    public static final String USE_CURRENT_WIRELESS_REMOTE_ID = "GPCAMERA_USE_CURRENT_WIRELESS_REMOTE_ID";
    public static final String USE_NEW_WIRELESS_REMOTE_ID = "GPCAMERA_USE_NEW_WIRELESS_REMOTE_ID";
    /**
     * The five SSID constants share a stem but are matched separately. Changing one value changes
     * what toEnum accepts for that command only.
     */
    public static final String SSID_LIST = "GPCAMERA_SSID_LIST";
    public static final String SSID_SELECT = "GPCAMERA_SSID_SELECT";
    public static final String SSID_SAVE = "GPCAMERA_SSID_SAVE";
    public static final String SSID_DELETE = "GPCAMERA_SSID_DELETE";
    public static final String SSID_SCAN = "GPCAMERA_SSID_SCAN";
    /**
     * The set and reset variants are separate strings, and each has its own case in toEnum.
     */
    public static final String EXPOSURE_SELECT_SET = "GPCAMERA_EXPOSURE_SELECT_SET";
    public static final String EXPOSURE_SELECT_RESET = "GPCAMERA_EXPOSURE_SELECT_RESET";
    public static final String RC_PAIR = "GPCAMERA_RC_PAIR";
    /**
     * A caller passing "GPCAMERA_SENSOR_WHITELIST_REMOVE" gets SENSOR_WHITELIST_REMOVE, because
     * matching covers the whole string, not a shared leading part.
     */
    public static final String SENSOR_WHITELIST = "GPCAMERA_SENSOR_WHITELIST";
    public static final String SENSOR_WHITELIST_CONFIGURE = "GPCAMERA_SENSOR_WHITELIST_CONFIGURE";
    public static final String SENSOR_WHITELIST_DEVICE_INFO = "GPCAMERA_SENSOR_WHITELIST_DEVICE_INFO";
    public static final String SENSOR_WHITELIST_REMOVE = "GPCAMERA_SENSOR_WHITELIST_REMOVE";
    public static final String SENSOR_SCAN = "GPCAMERA_SENSOR_SCAN";
    public static final String SENSOR_PAIR_STOP = "GPCAMERA_SENSOR_PAIR_STOP";
    public static final String SENSOR_PAIR_START = "GPCAMERA_SENSOR_PAIR_START";
    public static final String SENSOR_PAIRING_AVAILABLE = "GPCAMERA_SENSOR_PAIRING_AVAILABLE";
    public static final String SENSOR_GET_AUTOCONNECT = "GPCAMERA_SENSOR_GET_AUTOCONNECT";
    public static final String SENSOR_SET_AUTOCONNECT = "GPCAMERA_SENSOR_SET_AUTOCONNECT";
    public static final String SENSOR_SET_PAIRING_PHASE = "GPCAMERA_SENSOR_SET_PAIRING_PHASE";
    public static final String SENSOR_GET_PAIR_STATUS = "GPCAMERA_SENSOR_GET_PAIR_STATUS";
    public static final String SENSOR_GET_SCAN_RESULTS = "GPCAMERA_SENSOR_GET_SCAN_RESULTS";
    /**
     * BATTERY_LEVEL_ID and WIFI_BACPAC_BATTERY_LEVEL_ID are unrelated values as far as toEnum is
     * concerned; neither is derived from the other.
     */
    public static final String BATTERY_LEVEL_ID = "GPCAMERA_BATTERY_LEVEL_ID";
    /**
     * The delete constants differ only by suffix, so exact matching keeps each apart. Renaming a
     * value here changes both what toEnum accepts and what it returns for that command.
     */
    public static final String DELETE_FILE_ID = "GPCAMERA_DELETE_FILE_ID";
    public static final String DELETE_FILE_GROUP = "GPCAMERA_DELETE_FILE_GROUP";
    public static final String DELETE_FILE_ID_V2 = "GPCAMERA_DELETE_FILE_ID_V2";
    public static final String DELETE_LAST_FILE_ID = "GPCAMERA_DELETE_LAST_FILE_ID";
    public static final String DELETE_ALL_FILES_ID = "GPCAMERA_DELETE_ALL_FILES_ID";
    public static final String POWER_ID = "GPCAMERA_POWER_ID";
    public static final String LOCATE_ID = "GPCAMERA_LOCATE_ID";
    public static final String INFO_NAME_ID = "GPCAMERA_INFO_NAME_ID";
    public static final String INFO_VERSION_ID = "GPCAMERA_INFO_VERSION_ID";
    /**
     * GET_STATUS and CHANGE_SETTING follow the same prefix-plus-name form as their neighbours, and
     * toEnum returns them unchanged when matched.
     */
    public static final String GET_STATUS = "GPCAMERA_GET_STATUS";
    public static final String CHANGE_SETTING = "GPCAMERA_CHANGE_SETTING";
    /**
     * The four cross-client constants are separate values. toEnum only confirms that a name is in
     * the set and does nothing with authorization codes or client identifiers.
     */
    public static final String CROSS_CLIENT_SET_AUTH_CODE = "GPCAMERA_CROSS_CLIENT_SET_AUTH_CODE";
    public static final String CROSS_CLIENT_GET_CLIENT_ID = "GPCAMERA_CROSS_CLIENT_GET_CLIENT_ID";
    public static final String CROSS_CLIENT_SET_ASSOCIATION_STATE = "GPCAMERA_CROSS_CLIENT_SET_ASSOCIATION_STATE";
    public static final String CROSS_CLIENT_GET_ASSOCIATION_STATE = "GPCAMERA_CROSS_CLIENT_GET_ASSOCIATION_STATE";
    /**
     * toEnum checks only that a firmware-update name belongs to this set. It does not track or
     * enforce the order in which the start, file, done and cancel commands are sent.
     */
    public static final String FWUPDATE_DOWNLOAD_START = "GPCAMERA_FWUPDATE_DOWNLOAD_START";
    public static final String FWUPDATE_DOWNLOAD_FILE = "GPCAMERA_FWUPDATE_DOWNLOAD_FILE";
    public static final String FWUPDATE_DOWNLOAD_DONE = "GPCAMERA_FWUPDATE_DOWNLOAD_DONE";
    public static final String FWUPDATE_DOWNLOAD_CANCEL = "GPCAMERA_FWUPDATE_DOWNLOAD_CANCEL";
    /**
     * The add and remove moments for video playback and photo are four distinct strings. Each must
     * stay unique, or the switch in toEnum would fail to compile.
     */
    public static final String HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT = "GPCAMERA_HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT";
    public static final String HILIGHT_ADD_PHOTO_MOMENT = "GPCAMERA_HILIGHT_ADD_PHOTO_MOMENT";
    public static final String HILIGHT_REMOVE_VIDEO_PLAYBACK_MOMENT = "GPCAMERA_HILIGHT_REMOVE_VIDEO_PLAYBACK_MOMENT";
    public static final String HILIGHT_REMOVE_PHOTO_MOMENT = "GPCAMERA_HILIGHT_REMOVE_PHOTO_MOMENT";
    /**
     * SET_WIFI_CONFIG and SET_WIFI_CONFIG_V2 are both accepted and returned as themselves. Which
     * one a caller uses is decided outside this class.
     */
    public static final String SET_WIFI_CONFIG = "GPCAMERA_SET_WIFI_CONFIG";
    public static final String SET_WIFI_CONFIG_V2 = "GPCAMERA_SET_WIFI_CONFIG_V2";
    public static final String GET_WIFI_CONFIG = "GPCAMERA_GET_WIFI_CONFIG";
    /**
     * The three protune reset constants differ only in their first word, and each has its own case
     * in toEnum.
     */
    public static final String VIDEO_PROTUNE_RESET_TO_DEFAULT = "GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT";
    public static final String PHOTO_PROTUNE_RESET_TO_DEFAULT = "GPCAMERA_PHOTO_PROTUNE_RESET_TO_DEFAULT";
    public static final String MULTISHOT_PROTUNE_RESET_TO_DEFAULT = "GPCAMERA_MULTISHOT_PROTUNE_RESET_TO_DEFAULT";
    public static final String WIFI_RESET_MODULE = "GPCAMERA_WIFI_RESET_MODULE";
    /**
     * The get-status and enable constants are matched separately, and neither implies the other in
     * toEnum.
     */
    public static final String MEDIA_OFFLOAD_GET_STATUS = "GPCAMERA_MEDIA_OFFLOAD_GET_STATUS";
    public static final String MEDIA_OFFLOAD_ENABLE = "GPCAMERA_MEDIA_OFFLOAD_ENABLE";
    public static final String TAG_MOMENT = "GPCAMERA_TAG_MOMENT";
    public static final String ANALYTICS_FILE_CLEAR = "GPCAMERA_ANALYTICS_FILE_CLEAR";
    public static final String ANALYTICS_FILE_GET = "GPCAMERA_ANALYTICS_FILE_GET";
    /**
     * AP_CONTROL is separate from the NETWORK_ constants that follow, and toEnum gives it its own
     * case.
     */
    public static final String AP_CONTROL = "GPCAMERA_AP_CONTROL";
    /**
     * The eight NETWORK_ constants follow the same prefix-plus-name form, so a name passed without
     * the prefix, such as "NETWORK_GET_AP_LIST", comes back as UNKNOWN.
     */
    public static final String NETWORK_NAME_ID = "GPCAMERA_NETWORK_NAME_ID";
    public static final String NETWORK_VERSION_ID = "GPCAMERA_NETWORK_VERSION_ID";
    public static final String NETWORK_CONNECT_NEW_AP = "GPCAMERA_NETWORK_CONNECT_NEW_AP";
    public static final String NETWORK_CONNECT_EXISTING_AP = "GPCAMERA_NETWORK_CONNECT_EXISTING_AP";
    public static final String NETWORK_GET_AP_LIST = "GPCAMERA_NETWORK_GET_AP_LIST";
    public static final String NETWORK_GET_CAPABILITIES = "GPCAMERA_NETWORK_GET_CAPABILITIES";
    public static final String NETWORK_DELETE_AP = "GPCAMERA_NETWORK_DELETE_AP";
    public static final String NETWORK_START_AP_SCAN = "GPCAMERA_NETWORK_START_AP_SCAN";
    /**
     * This is the last field declared, while the Value list and the switch place it elsewhere.
     * That is harmless, since both check membership, not position.
     */
    public static final String WIFI_BACPAC_BATTERY_LEVEL_ID = "GPCAMERA_WIFI_BACPAC_BATTERY_LEVEL_ID";
}
