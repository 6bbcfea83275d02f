/*
 * Defines the intent action strings for camera radio connection and scanning changes, battery
 * low/okay and Wi-Fi low/okay states, plus the extra keys carrying a Wi-Fi SSID and a BLE address.
 * Senders and receivers match on these exact strings, so changing a value breaks matching with
 * code still using the old one.
 */
package com.torterex.wsdk.domain.camera.constants;

/**
 * Intent actions and extras for camera connection, power and network state.
 */
public class GoProActions {
    // Service state changed broadcast net actions
    public static final String ACTION_CONNECTED_BLE_NETWORK = "gopro.intent.action.CONNECTED_BLE";
    public static final String ACTION_CONNECTED_WIFI_NETWORK = "gopro.intent.action.CONNECTED_WIFI";
    public static final String ACTION_SCANNING_BLE_NETWORK = "gopro.intent.action.SCANNING_BLE_NETWORK";
    public static final String ACTION_SCANNING_WIFI_NETWORK = "gopro.intent.action.SCANNING_WIFI_NETWORK";
    public static final String ACTION_DISCONNECTED_BLE_NETWORK = "gopro.intent.action.DISCONNECTED_BLE";
    public static final String ACTION_DISCONNECTED_WIFI_NETWORK = "gopro.intent.action.DISCONNECTED_WIFI";
    /**
     * A distinct action from the per-network disconnect actions above, so a receiver must register
     * for it separately.
     */
    public static final String ACTION_DISCONNECTED = "gopro.intent.action.DISCONNECTED_ALL";

    // Power actions
    public static final String ACTION_BATTERY_LOW = "gopro.intent.action.BATTERY_LOW";
    public static final String ACTION_BATTERY_OKAY = "gopro.intent.action.BATTERY_OKAY";

    // Network action
    public static final String ACTION_WIFI_LOW = "gopro.intent.action.WIFI_LOW";
    public static final String ACTION_WIFI_OKAY = "gopro.intent.action.WIFI_OKAY";

    /**
     * Secondary-battery counterparts of the battery low/okay pair, with their own action strings.
     */
    public static final String ACTION_SECONDARY_BATTERY_LOW = "gopro.intent.action.SECONDARY_BATTERY_LOW";
    public static final String ACTION_SECONDARY_BATTERY_OKAY = "gopro.intent.action.SECONDARY_BATTERY_OKAY";

    // Extras
    public static final String EXTRA_WIFI_SSID = "wifi_ssid";
    /**
     * Extra key naming the BLE address, to be read from intents carrying the actions above.
     */
    public static final String EXTRA_BT_ADDRESS = "ble_mac";
}
