/*
 * Builds two fixed, read-only sets of command-key names at class load, one for BLE and one for
 * Wi-Fi. CommandSenderManager intersects each network's camera-reported command list with the
 * matching set when it builds the available-commands broadcast. A name that is absent here is
 * never broadcast as available on that network. process and isCommandAvailable in the manager do
 * not consult these sets, so they do not block sending. Many names appear in both sets, while some
 * belong to only one transport.
 */
package com.torterex.wsdk.domain.camera.sender;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CommandConfig {

    /**
     * Command keys that may be broadcast as available while the BLE radio is connected. It is
     * assigned once in the static block and never reassigned.
     */
    private static final Set<String> mSupportedCommandsBle;
    /**
     * Command keys that may be broadcast as available while the Wi-Fi radio is connected. It is
     * assigned once in the static block and never reassigned.
     */
    private static final Set<String> mSupportedCommandsWifi;

    static {
        // Both sets are filled as plain mutable HashSets first and are exposed only after being
        // wrapped, so no caller ever sees a set that is still being filled.
        Set<String> bleCommandSet = new HashSet<>();
        Set<String> wifiCommandSet = new HashSet<>();

        // Entries are compared as exact strings by retainAll in the manager, so a key's spelling
        // must match the command key the camera reports, including case and any version suffix.
        bleCommandSet.add("GPCAMERA_AP_CONTROL");
        bleCommandSet.add("GPCAMERA_BATTERY_LEVEL_ID");
        bleCommandSet.add("GPCAMERA_CHANGE_SETTING");
        bleCommandSet.add("GPCAMERA_CROSS_CLIENT_GET_ASSOCIATION_STATE");
        bleCommandSet.add("GPCAMERA_CROSS_CLIENT_GET_CLIENT_ID");
        bleCommandSet.add("GPCAMERA_CROSS_CLIENT_SET_ASSOCIATION_STATE");
        bleCommandSet.add("GPCAMERA_CROSS_CLIENT_SET_AUTH_CODE");
        // Only the BLE set lists this key, so it can be broadcast as available only while BLE is
        // connected.
        bleCommandSet.add("GPCAMERA_GET_STATUS");
        bleCommandSet.add("GPCAMERA_GET_WIFI_CONFIG");
        bleCommandSet.add("GPCAMERA_INFO");
        bleCommandSet.add("GPCAMERA_INFO_VERSION_ID");
        bleCommandSet.add("GPCAMERA_LOCATE_ID");
        bleCommandSet.add("GPCAMERA_MEDIA_OFFLOAD_ENABLE");
        bleCommandSet.add("GPCAMERA_MEDIA_OFFLOAD_GET_STATUS");
        bleCommandSet.add("GPCAMERA_MODE");
        bleCommandSet.add("GPCAMERA_MULTISHOT_PROTUNE_RESET_TO_DEFAULT");
        bleCommandSet.add("GPCAMERA_NETWORK_CONNECT_EXISTING_AP");
        bleCommandSet.add("GPCAMERA_NETWORK_CONNECT_NEW_AP");
        bleCommandSet.add("GPCAMERA_NETWORK_DELETE_AP");
        bleCommandSet.add("GPCAMERA_NETWORK_GET_AP_LIST");
        bleCommandSet.add("GPCAMERA_NETWORK_GET_CAPABILITIES");
        bleCommandSet.add("GPCAMERA_NETWORK_START_AP_SCAN");
        bleCommandSet.add("GPCAMERA_NETWORK_VERSION_ID");
        bleCommandSet.add("GPCAMERA_PHOTO_PROTUNE_RESET_TO_DEFAULT");
        // The manager lets this key through over BLE without a radio check when processing. It
        // still appears in the broadcast only while the BLE radio reports connected.
        bleCommandSet.add("GPCAMERA_POWER_ID");
        bleCommandSet.add("GPCAMERA_SDCARD_CAPACITY_ID");
        bleCommandSet.add("GPCAMERA_SET_DATE_AND_TIME_ID");
        bleCommandSet.add("GPCAMERA_SHUTTER");
        bleCommandSet.add("GPCAMERA_SLEEP");
        bleCommandSet.add("GPCAMERA_SUBMODE");
        bleCommandSet.add("GPCAMERA_TAG_MOMENT");
        bleCommandSet.add("GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT");
        bleCommandSet.add("GPCAMERA_WIRELESS_GET_POWER_POLICY");
        bleCommandSet.add("GPCAMERA_WIRELESS_PAIRING_COMPLETE");
        bleCommandSet.add("GPCAMERA_WIRELESS_SET_POWER_POLICY");
        // Listed in both sets, so the intersection keeps it on whichever network is connected. It
        // appears once in the broadcast because the manager merges the two results into one set.
        bleCommandSet.add("LOCAL_INIT_CAMERA");

        // The read-only view makes the getter's result reject add or remove calls with
        // UnsupportedOperationException. Keys are therefore changed only by editing this block.
        mSupportedCommandsBle = Collections.unmodifiableSet(bleCommandSet);

        // The Wi-Fi set repeats several BLE keys and adds many keys that BLE lacks, for example
        // the media-list, preview and SSID keys.
        wifiCommandSet.add("GPCAMERA_ANALYTICS_FILE_CLEAR");
        wifiCommandSet.add("GPCAMERA_ANALYTICS_FILE_GET");
        wifiCommandSet.add("GPCAMERA_BATTERY_LEVEL_ID");
        wifiCommandSet.add("GPCAMERA_CANCEL_PAIR_WIRELESS_ID");
        wifiCommandSet.add("GPCAMERA_CANCEL_PAIR_WIRELESS_REMOTE_ID");
        wifiCommandSet.add("GPCAMERA_CHANGE_SETTING");
        wifiCommandSet.add("GPCAMERA_DELETE_ALL_FILES_ID");
        wifiCommandSet.add("GPCAMERA_DELETE_FILE_GROUP");
        wifiCommandSet.add("GPCAMERA_DELETE_FILE_ID");
        wifiCommandSet.add("GPCAMERA_DELETE_FILE_ID_V2");
        wifiCommandSet.add("GPCAMERA_DELETE_LAST_FILE_ID");
        wifiCommandSet.add("GPCAMERA_EXPOSURE_SELECT_RESET");
        wifiCommandSet.add("GPCAMERA_EXPOSURE_SELECT_SET");
        wifiCommandSet.add("GPCAMERA_FACTORY_RESET");
        wifiCommandSet.add("GPCAMERA_FWUPDATE_DOWNLOAD_CANCEL");
        wifiCommandSet.add("GPCAMERA_FWUPDATE_DOWNLOAD_DONE");
        wifiCommandSet.add("GPCAMERA_FWUPDATE_DOWNLOAD_FILE");
        wifiCommandSet.add("GPCAMERA_FWUPDATE_DOWNLOAD_START");
        wifiCommandSet.add("GPCAMERA_GENERIC");
        wifiCommandSet.add("GPCAMERA_GET_WIFI_CONFIG");
        wifiCommandSet.add("GPCAMERA_HILIGHT_ADD_PHOTO_MOMENT");
        wifiCommandSet.add("GPCAMERA_HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT");
        wifiCommandSet.add("GPCAMERA_HILIGHT_REMOVE_PHOTO_MOMENT");
        wifiCommandSet.add("GPCAMERA_HILIGHT_REMOVE_VIDEO_PLAYBACK_MOMENT");
        wifiCommandSet.add("GPCAMERA_INFO");
        wifiCommandSet.add("GPCAMERA_INFO_NAME_ID");
        wifiCommandSet.add("GPCAMERA_INFO_VERSION_ID");
        wifiCommandSet.add("GPCAMERA_LOCATE_ID");
        wifiCommandSet.add("GPCAMERA_MEDIA_LIST");
        wifiCommandSet.add("GPCAMERA_MEDIA_LIST_V2");
        wifiCommandSet.add("GPCAMERA_MEDIA_LIST_V4");
        wifiCommandSet.add("GPCAMERA_MEDIA_METADATA");
        wifiCommandSet.add("GPCAMERA_MEDIA_METADATA_V4");
        wifiCommandSet.add("GPCAMERA_MODE");
        wifiCommandSet.add("GPCAMERA_MULTISHOT_PROTUNE_RESET_TO_DEFAULT");
        wifiCommandSet.add("GPCAMERA_NETWORK_NAME_ID");
        wifiCommandSet.add("GPCAMERA_NETWORK_VERSION_ID");
        wifiCommandSet.add("GPCAMERA_PHOTO_PROTUNE_RESET_TO_DEFAULT");
        wifiCommandSet.add("GPCAMERA_POWER_ID");
        wifiCommandSet.add("GPCAMERA_PREVIEW");
        wifiCommandSet.add("GPCAMERA_PREVIEW_ENABLED");
        wifiCommandSet.add("GPCAMERA_PREVIEW_LEGACY");
        wifiCommandSet.add("GPCAMERA_PREVIEW_V2");
        wifiCommandSet.add("GPCAMERA_PREVIEW_V3");
        wifiCommandSet.add("GPCAMERA_RC_PAIR");
        wifiCommandSet.add("GPCAMERA_SDCARD_CAPACITY_ID");
        wifiCommandSet.add("GPCAMERA_SENSOR_GET_AUTOCONNECT");
        wifiCommandSet.add("GPCAMERA_SENSOR_GET_PAIR_STATUS");
        wifiCommandSet.add("GPCAMERA_SENSOR_GET_SCAN_RESULTS");
        wifiCommandSet.add("GPCAMERA_SENSOR_PAIRING_AVAILABLE");
        wifiCommandSet.add("GPCAMERA_SENSOR_PAIR_START");
        wifiCommandSet.add("GPCAMERA_SENSOR_PAIR_STOP");
        wifiCommandSet.add("GPCAMERA_SENSOR_SCAN");
        wifiCommandSet.add("GPCAMERA_SENSOR_SET_AUTOCONNECT");
        wifiCommandSet.add("GPCAMERA_SENSOR_SET_PAIRING_PHASE");
        wifiCommandSet.add("GPCAMERA_SENSOR_WHITELIST");
        wifiCommandSet.add("GPCAMERA_SENSOR_WHITELIST_CONFIGURE");
        wifiCommandSet.add("GPCAMERA_SENSOR_WHITELIST_DEVICE_INFO");
        wifiCommandSet.add("GPCAMERA_SENSOR_WHITELIST_REMOVE");
        wifiCommandSet.add("GPCAMERA_SESSION_LIST");
        wifiCommandSet.add("GPCAMERA_SET_DATE_AND_TIME_ID");
        wifiCommandSet.add("GPCAMERA_SET_WIFI_CONFIG");
        wifiCommandSet.add("GPCAMERA_SET_WIFI_CONFIG_V2");
        wifiCommandSet.add("GPCAMERA_SHUTTER");
        wifiCommandSet.add("GPCAMERA_SLEEP");
        wifiCommandSet.add("GPCAMERA_SSID_DELETE");
        wifiCommandSet.add("GPCAMERA_SSID_LIST");
        wifiCommandSet.add("GPCAMERA_SSID_SAVE");
        wifiCommandSet.add("GPCAMERA_SSID_SCAN");
        wifiCommandSet.add("GPCAMERA_SSID_SELECT");
        wifiCommandSet.add("GPCAMERA_SUBMODE");
        wifiCommandSet.add("GPCAMERA_TAG_MOMENT");
        wifiCommandSet.add("GPCAMERA_USE_CURRENT_WIRELESS_REMOTE_ID");
        wifiCommandSet.add("GPCAMERA_USE_NEW_WIRELESS_REMOTE_ID");
        wifiCommandSet.add("GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT");
        wifiCommandSet.add("GPCAMERA_WIFI_BACPAC_BATTERY_LEVEL_ID");
        wifiCommandSet.add("GPCAMERA_WIFI_RESET_MODULE");
        wifiCommandSet.add("GPCAMERA_WIRELESS_GET_POWER_POLICY");
        wifiCommandSet.add("GPCAMERA_WIRELESS_PAIRING_COMPLETE");
        wifiCommandSet.add("GPCAMERA_WIRELESS_SET_POWER_POLICY");
        wifiCommandSet.add("LOCAL_INIT_CAMERA");
        // Only the Wi-Fi set lists this key.
        wifiCommandSet.add("LOCAL_WIFI");

        // Wrapped in the same way as the BLE set, after all entries have been added.
        mSupportedCommandsWifi = Collections.unmodifiableSet(wifiCommandSet);
    }

    /**
     * Returns the same shared read-only set on each call. Callers that need a filtered result must
     * copy it first, as getAvailableCommands in the manager does.
     */
    public static Set<String> getBleSupportedCommands() {
        return mSupportedCommandsBle;
    }

    /**
     * Returns the same shared read-only set on each call, with the same copy-before-changing rule
     * as the BLE getter.
     */
    public static Set<String> getWifiSupportedCommands() {
        return mSupportedCommandsWifi;
    }

}
