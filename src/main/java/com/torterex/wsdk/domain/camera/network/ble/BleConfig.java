/*
 * Holds the BLE layer's build-time switches and timing values in static final fields. Public
 * getters expose the private timing and acknowledgement values so that other classes read them
 * without seeing the fields.
 */
package com.torterex.wsdk.domain.camera.network.ble;

public class BleConfig {
    /**
     * Package-private debug flags are compile-time constants, so changing one takes a rebuild.
     */
    static final boolean DEBUG_LOG = false;
    static final boolean DEBUG_LOG_REQUEST = false;
    static final boolean DEBUG_LOG_REQUEST_V = false;
    static final boolean DEBUG_LOG_GATT_IO = false;
    static final boolean DEBUG_LOG_SCANNING = false;
    static final boolean DEBUG_LOG_STATUS_UPDATER = true;
    static final boolean DEBUG_LOG_COMMAND_SENDER = false;
    static final boolean DEBUG_LOG_CONNECTION = true;
    static final boolean DEBUG_LOG_PAIRING = true;
    static final boolean DEBUG_LOG_SCAN_MERGE = false;
    static final boolean DEBUG_LOG_SCAN_RESULT = false;

    static private final boolean ACK_NOTIFICATIONS = true;

    static private final int SCAN_NOTIFICATION_INTERVAL_MS = 5000;          // Provide scan notifications every 5 secs.
    static private final int ENABLE_NOTIFICATION_WAIT_MS = 3000;
    /**
     * BleCommandSender.sendSetSetting reads this as its write timeout, so SetSetting writes get
     * 5000 ms.
     */
    static private final int DEFAULT_REQUEST_TIMEOUT_MS = 5000;
    /**
     * 2000 ms, exposed through getFinishDelayMs.
     */
    static private final int DEFAULT_FINISH_DELAY_MS = 2000;

    static private final boolean LOG_CAMERA_ADDR_NAME = false;

    static public int getRequestTimeoutMs() {
        return DEFAULT_REQUEST_TIMEOUT_MS;
    }

    static public int getFinishDelayMs() {
        return DEFAULT_FINISH_DELAY_MS;
    }

    static public boolean acknowledgeNotifications() {
        return ACK_NOTIFICATIONS;
    }

    static public int getScanNotificationIntervalMs() {
        return SCAN_NOTIFICATION_INTERVAL_MS;
    }

    static public int getEnableNotificationWaitMs() {
        return ENABLE_NOTIFICATION_WAIT_MS;
    }

    static public final boolean logCameraAddressAndName() {
        return LOG_CAMERA_ADDR_NAME;
    }
}
