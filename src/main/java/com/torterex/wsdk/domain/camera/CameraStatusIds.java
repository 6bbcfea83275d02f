package com.torterex.wsdk.domain.camera;

/**
 * Various status ids that needs to be queried when setting a setting or doing some other operation.
 * These are known IDs that are kept track of internally. If you add any setting or data that needs to be queried,
 * please use the string format for IDs.
 */
public class CameraStatusIds {

    /**
     * Retrieving this status id will return an unknown status used for default value.
     */
    public static final String UNKNOWN_STATUS = "";

    /**
     * Retrieving this status id will return an integer value indicating the SD card status.
     */
    public static final String STORAGE_SD_STATUS = "33";

    /**
     * Retrieving this status id will return an integer value indicating the estimated number of photos that can be captured with the current settings.
     */
    public static final String STORAGE_REMAINING_PHOTOS = "34";

    /**
     * Retrieving this status id will return an integer value indicating the estimated number of minutes that can be recorded with the current settings.
     */
    public static final String STORAGE_REMAINING_VIDEO_TIME = "35";

    /**
     * Number of group photos currently on the SD Card.
     */
    public static final String STORAGE_NUM_GROUP_PHOTOS = "36";

    /**
     * Number of group videos currently on the SD Card.
     */
    public static final String STORAGE_NUM_GROUP_VIDEOS = "37";

    /**
     * Number of total photos stored on the SD Card.
     */
    public static final String STORAGE_NUM_TOTAL_PHOTOS = "38";

    /**
     * Number of total videos stored on the SD Card.
     */
    public static final String STORAGE_NUM_TOTAL_VIDEOS = "39";

    /**
     * This status id will return the number of kilobytes of storage remaining on the SD card.
     */
    public static final String STORAGE_REMAINING_SPACE = "54";

    /**
     * Retrieving this status update whether the camera is encoding.
     */
    public static final String SYSTEM_ENCODING_ACTIVE = "10";

    /**
     * Retrieving this status update whether the camera is busy.
     */
    public static final String SYSTEM_SYSTEM_BUSY = "8";

    /**
     * Retrieve the date/time of camera.
     */
    public static final String SETUP_DATE_TIME = "40";

    /**
     * Retrieve whether the system is hot.
     */
    public static final String SYSTEM_SYSTEM_HOT = "6";

    /**
     * Camera is in quick capture mode if this returns true.
     */
    public static final String SYSTEM_QUICK_CAPTURE_ACTIVE = "9";

    /**
     * If this returns true camera has been commanded to start locate camera process
     */
    public static final String SYSTEM_CAMERA_LOCATE_ACTIVE = "45";

    /**
     * Retrieving this returns whether the lcd lock is active.
     */
    public static final String SYSTEM_LCD_LOCK_ACTIVE = "11";

    /**
     * Retrieve the size of the analytics data.
     */
    public static final String SYSTEM_ANALYTICS_SIZE = "62";

    /**
     * Retrieve whether the analytics data is ready.
     */
    public static final String SYSTEM_ANALYTICS_READY = "61";

    /**
     * Get the status of the GPS.
     */
    public static final String SYSTEM_GPS_STATUS = "68";

    /**
     * Retrieve Presence of the External Power Supply.
     */
    public static final String SYSTEM_EXTERNAL_BATTERY_PRESENT = "3";

    /**
     * Retrieve State of Charge of the External Battery Pack.
     */
    public static final String SYSTEM_EXTERNAL_BATTERY_LEVEL = "4";

    /**
     * Retrieve State of Charge of the Internal Battery.
     */
    public static final String SYSTEM_INTERNAL_BATTERY_LEVEL = "2";

    /**
     * Retrieve the presence of the Internal Battery.
     */
    public static final String SYSTEM_INTERNAL_BATTERY_PRESENT = "1";

    /**
     * Get the approximate percent value of the camera's internal battery.
     */
    public static final String SYSTEM_INTERNAL_BATTERY_PERCENTAGE = "70";

    /**
     * Retrieve whether the camera is in a contextual menu.
     */
    public static final String SYSTEM_IN_CONTEXTUAL_MENU = "63";

    /**
     * X coordinate of the live view exposure selection.
     */
    public static final String LIVEVIEW_EXPOSURE_SELECT_X = "66";

    /**
     * Y coordinate of the live view exposure selection.
     */
    public static final String LIVEVIEW_EXPOSURE_SELECT_Y = "67";

    /**
     * Type of the live view exposure selection.
     */
    public static final String LIVEVIEW_EXPOSURE_SELECT_TYPE = "65";

    /**
     * The progress counter shown during video capture.
     */
    public static final String VIDEO_VIDEO_PROGRESS_COUNTER = "13";

    /**
     * Whether video Protune settings are at default.
     */
    public static final String VIDEO_VIDEO_PROTUNE_DEFAULT = "46";

    /**
     * Whether photo Protune settings are at default.
     */
    public static final String PHOTO_PHOTO_PROTUNE_DEFAULT = "47";

    /**
     * Whether multi shot Protune settings are at default.
     */
    public static final String MULTI_SHOT_MULTI_SHOT_PROTUNE_DEFAULT = "48";

    /**
     * The multi shot countdown.
     */
    public static final String MULTI_SHOT_MULTI_SHOT_COUNT_DOWN = "49";

    /**
     * Firmware update OTA status.
     */
    public static final String FWUPDATE_OTA_STATUS = "41";

    /**
     * Indicates enabled status for download/cancel request.
     */
    public static final String FWUPDATE_DOWNLOAD_CANCEL_REQUEST_PENDING = "42";

    /**
     * Retrieve the currently selected mode.
     */
    public static final String APP_MODE = "43";

    /**
     * Retrieve the currently selected sub-mode.
     */
    public static final String APP_SUB_MODE = "44";

    /**
     * Retrieve the number of connected apps.
     */
    public static final String WIRELESS_APP_COUNT = "31";

    /**
     * Retrieve the wlanSSID
     */
    public static final String WIRELESS_WLAN_SSID = "29";

    /**
     * Retrieve the ApSSID
     */
    public static final String WIRELESS_AP_SSID = "30";

    /**
     * Retrieve the Wireless supported remote control interface version
     */
    public static final String WIRELESS_REMOTE_CONTROL_VERSION = "26";

    /**
     * Retrieve the Wireless remote control connected state
     */
    public static final String WIRELESS_REMOTE_CONTROL_CONNECTED = "27";

    /**
     * Retrieve the Wireless pairing state
     */
    public static final String WIRELESS_PAIRING = "28";

    /**
     * Retrieve the Wireless enable state
     */
    public static final String WIRELESS_ENABLE = "17";

    /**
     * Retrieve the wifi signal bars
     */
    public static final String WIRELESS_WIFI_BARS = "56";

    /**
     * Retrieve the provision status
     */
    public static final String WIRELESS_PROVISION_STATUS = "24";

    /**
     * Retrieve the wireless scan status state
     */
    public static final String WIRELESS_SCAN_STATUS_STATE = "22";

    /**
     * Retrieve the wireless scan status scan time in milliseconds
     */
    public static final String WIRELESS_SCAN_STATUS_SCAN_TIME_MSEC = "23";

    /**
     * Retrieve the wireless pair status state
     */
    public static final String WIRELESS_PAIR_STATUS_STATE = "19";

    /**
     * Retrieve the wireless pair status type
     */
    public static final String WIRELESS_PAIR_STATUS_TYPE = "20";

    /**
     * Retrieve the wireless pair status pair time
     */
    public static final String WIRELESS_PAIR_STATUS_PAIR_TIME = "21";

    /**
     * Retrieve the wireless access point state
     */
    public static final String WIRELESS_AP_STATE = "69";

    /**
     * Retrieve the system's current time in epoch time as msec
     */
    public static final String SYSTEM_CURRENT_TIME_MSEC = "57";

    /**
     * Retrieve hilight time in Msec
     */
    public static final String STORAGE_LAST_HILIGHT_TIME_MSEC = "59";

    /**
     * Retrieve number of hilights
     */
    public static final String STORAGE_NUM_HILIGHTS = "58";

    /**
     * Retrieve the next poll time in msec
     */
    public static final String SYSTEM_NEXT_POLL_MSEC = "60";

    /**
     * Retrieve streaming state
     */
    public static final String STREAM_ENABLE = "32";

    /**
     * Retrieve streaming supported flag
     */
    public static final String STREAM_SUPPORTED = "55";

    /**
     * Broadcast status
     */
    public static final String BROADCAST_BROADCAST_BSTATUS = "16";

    /**
     * How many viewers currently viewing your livestream
     */
    public static final String BROADCAST_BROADCAST_VIEWERS_COUNT = "15";

    /**
     * Broadcast Duration
     */
    public static final String BROADCAST_BROADCAST_PROGRESS_COUNTER = "14";

    /**
     * Setting/Getting this value will turn APP mode into this video mode.
     */
    public static final String APP_VIDEO_SELECTED_FLATMODE = "71";

    /**
     * Setting/Getting this value will turn APP mode into this photo mode.
     */
    public static final String APP_PHOTO_SELECTED_FLATMODE = "72";

    /**
     * Setting/Getting this value will turn APP mode into this time lapse mode.
     */
    public static final String APP_TIMELAPSE_SELECTED_FLATMODE = "73";
}
