/*
 * Turns camera network broadcasts into callbacks. onReceive maps the intent action to an internal
 * event code, reads the SSID or BLE MAC extra for that event, logs it and calls the matching hook.
 * Subclasses must implement the four connected and disconnected hooks, while the two scanning
 * hooks default to doing nothing. The static helpers build the filter and the connect or
 * disconnect intents, so senders and receivers share the same action strings and extra keys.
 */
package com.torterex.wsdk.domain.camera.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Receive Broadcast for connection established and lost of camera's wifi network or BLE network
 */
public abstract class CameraNetworkStatusReceiver extends BroadcastReceiver {
    public static final String TAG = CameraNetworkStatusReceiver.class.getSimpleName();

    /**
     * Always true, so every recognized event is written to the debug log before its hook runs.
     */
    private static final boolean DEBUG_EVENT = true;


    /**
     * These codes exist only to route the first switch in onReceive to the second; EVENT_NONE
     * marks an action this receiver does not handle.
     */
    private static final int EVENT_NONE = -1;
    private static final int EVENT_CONNECTED_WIFI = 0;
    private static final int EVENT_SCANNING_WIFI = 1;
    private static final int EVENT_DISCONNECTED_WIFI = 2;
    private static final int EVENT_CONNECTED_BLE = 3;
    private static final int EVENT_SCANNING_BLE = 4;
    private static final int EVENT_DISCONNECTED_BLE = 5;

    /**
     * Create intent filter to receive event of connected/disconnected event
     * @return the intent filter
     */
    public static IntentFilter createFilter() {
        // Registers five of the six actions onReceive handles; the Wi-Fi scanning action is not
        // among them, so a receiver registered with only this filter never gets onWifiScanning.
        IntentFilter filter = new IntentFilter("gopro.intent.action.DISCONNECTED_WIFI");
        filter.addAction("gopro.intent.action.CONNECTED_WIFI");
        filter.addAction("gopro.intent.action.DISCONNECTED_BLE");
        filter.addAction("gopro.intent.action.SCANNING_BLE_NETWORK");
        filter.addAction("gopro.intent.action.CONNECTED_BLE");

        return filter;
    }

    /**
     * Broadcast for Wifi connection status
     * @param isConnected indicated if connection is established
     * @param ssid SSID name
     * @return the intent for wifi connection status
     */
    public static Intent createWifiBroadcast(boolean isConnected, String ssid) {
        // The SSID goes under "wifi_ssid", the same key onReceive reads for every Wi-Fi event.
        Intent intent = new Intent(isConnected ? "gopro.intent.action.CONNECTED_WIFI" : "gopro.intent.action.DISCONNECTED_WIFI");
        intent.putExtra("wifi_ssid", ssid);
        return intent;
    }

    /**
     * Broadcast for Ble connection status
     * @param isConnected indicated if connection is established
     * @param mac BLE mac address
     * @return the intent for Ble connection status
     */
    public static Intent createBleBroadcast(boolean isConnected, String mac) {
        // The MAC goes under "ble_mac", the same key onReceive reads for every BLE event,
        // including scanning.
        Intent intent = new Intent(isConnected ? "gopro.intent.action.CONNECTED_BLE" : "gopro.intent.action.DISCONNECTED_BLE");
        intent.putExtra("ble_mac",mac);
        return intent;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String cameraNetworkStatusAction = intent.getAction();
        int event = EVENT_NONE;
        // Switching on a null action throws NullPointerException. Unknown actions leave
        // EVENT_NONE and are ignored by the second switch.
        switch (cameraNetworkStatusAction) {
            case "gopro.intent.action.DISCONNECTED_WIFI":
                event = EVENT_DISCONNECTED_WIFI;
                break;
            case "gopro.intent.action.SCANNING_WIFI_NETWORK":
                event = EVENT_SCANNING_WIFI;
                break;
            case "gopro.intent.action.SCANNING_BLE_NETWORK":
                event = EVENT_SCANNING_BLE;
                break;
            case "gopro.intent.action.CONNECTED_BLE":
                event = EVENT_CONNECTED_BLE;
                break;
            case "gopro.intent.action.CONNECTED_WIFI":
                event = EVENT_CONNECTED_WIFI;
                break;
            case "gopro.intent.action.DISCONNECTED_BLE":
                event = EVENT_DISCONNECTED_BLE;
                break;
            default:
                break;
        }

        // Each branch reads the extra for its own network type; if the intent lacks that extra,
        // getStringExtra yields null and the hook is called with null.
        switch (event) {
            case EVENT_DISCONNECTED_WIFI:{
                String ssid = intent.getStringExtra("wifi_ssid");
                if(DEBUG_EVENT) {
                    // Including this instance in the message separates the output of several
                    // registered receivers.
                    Log.d(TAG, this + ": disconnected for WIFI " + ssid);
                }
                onWifiDisconnected(ssid);
                break;
            }
            case EVENT_CONNECTED_BLE:{
                String mac = intent.getStringExtra("ble_mac");
                if(DEBUG_EVENT) {
                    Log.d(TAG, this + ": connected for BLE " + mac);
                }
                onBleConnected(mac);
                break;
            }
            case EVENT_SCANNING_BLE: {
                String mac = intent.getStringExtra("ble_mac");
                if(DEBUG_EVENT) {
                    Log.d(TAG, this + ": scanning for BLE " + mac);
                }
                onBleScanning(mac);
                break;
            }
            case EVENT_CONNECTED_WIFI: {
                String ssid = intent.getStringExtra("wifi_ssid");
                if(DEBUG_EVENT) {
                    Log.d(TAG, this + ": connected for WIFI " + ssid);
                }
                onWifiConnected(ssid);
                break;
            }
            case EVENT_SCANNING_WIFI: {
                String ssid = intent.getStringExtra("wifi_ssid");
                if(DEBUG_EVENT) {
                    Log.d(TAG, this + ": scahing for WIFI " + ssid);
                }
                onWifiScanning(ssid);
                break;
            }
            case EVENT_DISCONNECTED_BLE: {
                String mac = intent.getStringExtra("ble_mac");
                if (DEBUG_EVENT) {
                    Log.d(TAG, this + ": disconnected for BLE " + mac);
                }
                onBleDisconnected(mac);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Abstract hooks are called on whatever thread delivers the broadcast, after the debug log
     * line; the ssid or mac argument may be null.
     */
    protected abstract void onBleDisconnected(String mac);

    /**
     * Optional hook with an empty default, so subclasses override it only if they register for the
     * Wi-Fi scanning action themselves.
     */
    protected void onWifiScanning(String ssid) {
        // default no-op
    }

    protected abstract void onWifiDisconnected(String ssid);

    /**
     * Optional hook with an empty default, reached through the SCANNING_BLE_NETWORK action that
     * createFilter includes.
     */
    protected void onBleScanning(String mac) {
        // default no-op
    }

    protected abstract void onWifiConnected(String ssid);

    protected abstract void onBleConnected(String mac);

}
