/*
 * Holds the immutable retry counts, timeouts and Bluetooth-restart switches for enabling the
 * adapter, pairing, connecting, reconnecting and disconnecting. Values are set once through the
 * long constructor and read directly from public final fields. The nested Builder assembles them:
 * createDefaultV0 fills every field, createDefaultV1 starts from V0 and overrides a few, and
 * createDefault returns V1. create(Properties) starts from V1 and lets property entries replace
 * values before build copies everything into a new instance. DEFAULT is the V1 set, built once
 * when the class initializes.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.GPNumberUtil;

import java.util.Properties;

/**
 * Class that encapsulates the BLE settings needed by a connection.
 */
public class BleConnectionSettings {
    /**
     * Time to wait for <tt>adapter.enable()</tt> to start.
     */
    public final int    BleEnableTimeoutMs;

    /**
     * Label of the preset or properties set these values came from, such as "DEFAULT1"; debugDump
     * logs it first.
     */
    public final String Name;

    /** Forces the pairing cycle.  Use this to test the pairing sequence. */
    public final boolean ForcePairing;

    /** Number of times to retry pairing on pairing failures. */
    public final int    PairingRetries;

    /** Time to allow a pairing attempt before considering that hung. */
    public final int    PairingTimeoutMs;

    /** Number of times before restarting Bluetooth, if pairing fails before completing. */
    public final int    PairingBluetoothRestarts;

    /** Whether to restart Bluetooth once pairing has been completed. */
    public final boolean PairingCompleteRestartBluetooth;

    /** Time to wait, after restarting Bluetooth, before continuing. */
    public final int    PairingCompleteRestartBluetoothWaitMs;

    /** Number of times to retry the Connect phase on failures. */
    public final int    ConnectRetries;

    /** Time to allow for a BLE Connect attempt. */
    public final int    ConnectTimeoutMs;

    /** Time to wait for GATT to finish cleanup before retrying a connect. */
    public final int    ConnectRetryWaitMs;

    /** Time to wait for scan during Connect. */
    public final int    ConnectScanTimeoutMs;

    /** Number of times to restart Bluetooth when getting an internal GATT stack error. */
    public final int    ConnectInternalStackErrorRestarts;

    /** Number of times to retry the Reconnect (disconnect/connect) phase on failures. */
    public final int    ReconnectRetries;

    /** Number of times to restart Bluetooth during Reconnect when getting an internal GATT stack error. */
    public final int    ReconnectBluetoothRestarts;

    /**
     * Time to allow for a BLE Disconnect.
     */
    public final int    DisconnectTimeoutMs;

    /**
     * Built from createDefault, so it is the V1 preset: 4 connect retries of 3000 ms each, 10
     * reconnect retries with 2 Bluetooth restarts, and a 5000 ms disconnect timeout.
     */
    public static final BleConnectionSettings DEFAULT =
            Builder.createDefault().build();

   /**
    * Copies each argument without range checks, so zero or negative values are stored as given.
    * Most adjacent parameters are ints, which means the compiler won't catch two swapped timeouts;
    * callers must keep the order exactly.
    */
   public BleConnectionSettings(final String name,
                                final int enableTimeoutMs,
                                final boolean forcePairing,
                                final int pairingRetries,
                                final int pairingTimeoutMs,
                                final int pairingBluetoothRestarts,
                                final boolean pairingCompleteRestartBluetooth,
                                final int pairingCompleteRestartBluetoothWaitMs,
                                final int connectRetries,
                                final int connectTimeoutMs,
                                final int connectRetryWaitMs,
                                final int connectScanTimeoutMs,
                                final int connectInternalStackErrorRestarts,
                                final int reconnectRetries,
                                final int reconnectBluetoothRestarts,
                                final int disconnectTimeoutMs) {
        BleEnableTimeoutMs = enableTimeoutMs;
        Name = name;
        ForcePairing = forcePairing;
        PairingRetries = pairingRetries;
        PairingTimeoutMs = pairingTimeoutMs;
        PairingBluetoothRestarts = pairingBluetoothRestarts;
        PairingCompleteRestartBluetooth = pairingCompleteRestartBluetooth;
        PairingCompleteRestartBluetoothWaitMs = pairingCompleteRestartBluetoothWaitMs;
        ConnectRetries = connectRetries;
        ConnectTimeoutMs = connectTimeoutMs;
        ConnectRetryWaitMs = connectRetryWaitMs;
        ConnectScanTimeoutMs = connectScanTimeoutMs;
        ConnectInternalStackErrorRestarts = connectInternalStackErrorRestarts;
        ReconnectRetries = reconnectRetries;
        ReconnectBluetoothRestarts = reconnectBluetoothRestarts;
        DisconnectTimeoutMs = disconnectTimeoutMs;
    }

    /**
     * Writes each value on its own verbose log line under the caller's tag, so a run's settings
     * can be read back from the log.
     */
    public void debugDump(String logTag) {
        String tag = logTag;
        Log.v(tag, "BLE Settings Name: " + Name);
        Log.v(tag, "BLE EnableTimeoutMs: " + BleEnableTimeoutMs);
        Log.v(tag, "BLE PairingRetries: " + PairingRetries);
        Log.v(tag, "BLE PairingTimeoutMs: " + PairingTimeoutMs);
        Log.v(tag, "BLE PairingBluetoothRestarts: " + PairingBluetoothRestarts);
        Log.v(tag, "BLE PairingCompleteRestartBluetooth: " + PairingCompleteRestartBluetooth);
        Log.v(tag, "BLE PairingCompleteRestartBluetoothWaitMs: " + PairingCompleteRestartBluetoothWaitMs);
        Log.v(tag, "BLE ConnectRetries: " + ConnectRetries);
        Log.v(tag, "BLE ConnectTimeoutMs: " + ConnectTimeoutMs);
        Log.v(tag, "BLE ConnectRetryWaitMs: " + ConnectRetryWaitMs);
        Log.v(tag, "BLE ConnectScanTimeoutMs: " + ConnectScanTimeoutMs);
        Log.v(tag, "BLE ConnectInternalStackErrorRestarts: " + ConnectInternalStackErrorRestarts);
        Log.v(tag, "BLE ReconnectRetries: " + ReconnectRetries);
        Log.v(tag, "BLE ReconnectBluetoothRestarts: " + ReconnectBluetoothRestarts);
        Log.v(tag, "BLE DisconnectTimeoutMs: " + DisconnectTimeoutMs);
    }

    /**
     * Mutable staging for the settings. A fresh Builder has an empty name and zero or false in
     * every other field, so start from a preset unless that is intended.
     */
    public static class Builder {
        private String mName = "";
        /**
         * Each field mirrors one outer field; create reads the preset values here as fallbacks
         * before overwriting them.
         */
        private int mBleEnableTimeoutMs;
        private boolean mForcePairing;
        private int mPairingRetries;
        private int mPairingTimeoutMs;
        private int mPairingBluetoothRestarts;
        private boolean mPairingCompleteRestartBluetooth;
        private int mPairingCompleteRestartBluetoothWaitMs;
        private int mConnectRetries;
        private int mConnectTimeoutMs;
        private int mConnectRetryWaitMs;
        private int mConnectScanTimeoutMs;
        private int mConnectInternalStackErrorRestarts;
        private int mReconnectRetries;
        private int mReconnectBluetoothRestarts;
        private int mDisconnectTimeoutMs;

        /**
         * Create the default set of BLE connection settings.  By default these are V1.
         */
        public static Builder createDefault() {
            return createDefaultV1();
        }

        /**
         * V0 baseline: 10 s adapter-enable and pairing timeouts, 2 pairing and 2 connect retries,
         * 5 s connect and scan timeouts with 500 ms between connect retries, 10 reconnect retries
         * with one Bluetooth restart, a 2 s disconnect timeout, and no forced pairing or
         * post-pairing restart.
         */
        public static Builder createDefaultV0() {
            return new Builder().setName("DEFAULT0")
                    .setBleEnableTimeoutMs(10*1000)
                    .setForcePairing(false)
                    .setPairingTimeoutMs(10*1000)
                    .setPairingRetries(2)
                    .setPairingBluetoothRestarts(0)
                    .setPairingCompleteRestartBluetooth(false)
                    .setPairingCompleteRestartBluetoothWaitMs(0)
                    .setConnectRetries(2)
                    .setConnectTimeoutMs(5000)
                    .setConnectRetryWaitMs(500)
                    .setConnectScanTimeoutMs(5000)
                    .setConnectInternalStackErrorRestarts(0)
                    .setReconnectRetries(10)
                    .setReconnectBluetoothRestarts(1)
                    .setDisconnectTimeoutMs(2000);
        }

        /**
         * Create the default V1 set of Settings, based on V0.
         * <ul>
         * <li> 4 connect retries.
         * <li> Connection timeout of 3 seconds.
         * <li> Bluetooth restarts on internal GATT stack errors during connect and reconnect.
         * <li> Disconnect timeout of 5 seconds.
         * </ul>
         */
        public static Builder createDefaultV1() {
            // Relies on later setter calls overwriting earlier ones. Everything not overridden
            // here, such as the 2 pairing retries and the 500 ms retry wait, is inherited from V0.
            return createDefaultV0()
                    .setName("DEFAULT1")
                    .setConnectRetries(4)
                    .setConnectTimeoutMs(3 * 1000)
                    .setConnectInternalStackErrorRestarts(2)
                    .setReconnectBluetoothRestarts(2)
                    .setDisconnectTimeoutMs(5 * 1000);
        }

        /**
         * Reads one boolean entry, keeping defaultValue when the entry is absent or blank.
         */
        private static boolean parseBoolean(Properties props, String key, boolean defaultValue) {
            boolean value;
            String text = props.getProperty(key);
            // TextUtils.isEmpty treats null and "" alike, so an absent key and a blank value both
            // keep the default.
            if (TextUtils.isEmpty(text)) {
                value = defaultValue;
            } else {
                // Any other text is true only when it equals "true" ignoring case, so "TRUE" gives
                // true, but "yes" or "1" give false.
                value = "true".equalsIgnoreCase(text);
            }
            return value;

        }

        /**
         * Starts from the V1 preset and hands the builder's current value to each parser alongside
         * the property text. Most keys carry a Ble prefix, but the name is read from "Name" and
         * reconnect retries from "ReconnectRetries". For example, BleForcePairing=TRUE turns on
         * forced pairing, while a file without that key keeps it false.
         */
        public static Builder create(Properties props) {
            Builder builder = createDefault();
            // getProperty returns its second argument when the key is absent, so a missing Name
            // keeps "DEFAULT1", and the numeric keys pass "" to tryParseInt.
            builder.setName(props.getProperty("Name", builder.mName))
                    .setBleEnableTimeoutMs(GPNumberUtil.tryParseInt(props.getProperty("BleEnableTimeoutMs", ""), builder.mBleEnableTimeoutMs))
                    .setForcePairing(parseBoolean(props, "BleForcePairing", builder.mForcePairing))
                    .setPairingTimeoutMs(GPNumberUtil.tryParseInt(props.getProperty("BlePairingTimeoutMs", ""), builder.mPairingTimeoutMs))
                    .setPairingRetries(GPNumberUtil.tryParseInt(props.getProperty("BlePairingRetries", ""), builder.mPairingRetries))
                    .setPairingBluetoothRestarts(GPNumberUtil.tryParseInt(props.getProperty("BlePairingBluetoothRestarts", ""), builder.mPairingBluetoothRestarts))
                    .setPairingCompleteRestartBluetooth(parseBoolean(props, "BlePairingCompleteRestartBluetooth", builder.mPairingCompleteRestartBluetooth))
                    .setPairingCompleteRestartBluetoothWaitMs(GPNumberUtil.tryParseInt(props.getProperty("BlePairingCompleteRestartBluetoothWaitMs", ""), builder.mPairingCompleteRestartBluetoothWaitMs))
                    .setConnectRetries(GPNumberUtil.tryParseInt(props.getProperty("BleConnectRetries", ""), builder.mConnectRetries))
                    .setConnectTimeoutMs(GPNumberUtil.tryParseInt(props.getProperty("BleConnectTimeoutMs", ""), builder.mConnectTimeoutMs))
                    .setConnectRetryWaitMs(GPNumberUtil.tryParseInt(props.getProperty("BleConnectRetryWaitMs", ""), builder.mConnectRetryWaitMs))
                    .setConnectScanTimeoutMs(GPNumberUtil.tryParseInt(props.getProperty("BleConnectScanTimeoutMs", ""), builder.mConnectScanTimeoutMs))
                    .setReconnectRetries(GPNumberUtil.tryParseInt(props.getProperty("ReconnectRetries", ""), builder.mReconnectRetries))
                    .setReconnectBluetoothRestarts(GPNumberUtil.tryParseInt(props.getProperty("BleReconnectBluetoothRestarts", ""), builder.mReconnectBluetoothRestarts))
                    .setDisconnectTimeoutMs(GPNumberUtil.tryParseInt(props.getProperty("BleDisconnectTimeoutMs", ""), builder.mDisconnectTimeoutMs));

            // Returns the builder rather than finished settings, so callers can still adjust
            // values before calling build.
            return builder;
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setBleEnableTimeoutMs(int bleEnableTimeoutMs) {
            mBleEnableTimeoutMs = bleEnableTimeoutMs;
            return this;
        }

        public Builder setForcePairing(boolean forcePairing) {
            mForcePairing = forcePairing;
            return this;
        }

        public Builder setPairingTimeoutMs(int pairingTimeoutMs) {
            mPairingTimeoutMs = pairingTimeoutMs;
            return this;
        }

        public Builder setPairingRetries(int pairingRetries) {
            mPairingRetries = pairingRetries;
            return this;
        }

        public Builder setPairingBluetoothRestarts(int pairingBluetoothRestarts) {
            mPairingBluetoothRestarts = pairingBluetoothRestarts;
            return this;
        }

        public Builder setPairingCompleteRestartBluetooth(boolean pairingCompleteRestartBluetooth) {
            mPairingCompleteRestartBluetooth = pairingCompleteRestartBluetooth;
            return this;
        }

        public Builder setPairingCompleteRestartBluetoothWaitMs(int pairingCompleteRestartBluetoothWaitMs) {
            mPairingCompleteRestartBluetoothWaitMs = pairingCompleteRestartBluetoothWaitMs;
            return this;
        }

        public Builder setConnectRetries(int connectRetries) {
            mConnectRetries = connectRetries;
            return this;
        }

        public Builder setConnectTimeoutMs(int connectTimeoutMs) {
            mConnectTimeoutMs = connectTimeoutMs;
            return this;
        }

        public Builder setConnectRetryWaitMs(int connectRetryWaitMs) {
            mConnectRetryWaitMs = connectRetryWaitMs;
            return this;
        }

        public Builder setConnectScanTimeoutMs(int connectScanTimeoutMs) {
            mConnectScanTimeoutMs = connectScanTimeoutMs;
            return this;
        }

        public Builder setConnectInternalStackErrorRestarts(int connectInternalStackErrorRestarts) {
            mConnectInternalStackErrorRestarts = connectInternalStackErrorRestarts;
            return this;
        }

        public Builder setReconnectRetries(int reconnectRetries) {
            mReconnectRetries = reconnectRetries;
            return this;
        }

        public Builder setReconnectBluetoothRestarts(int reconnectBluetoothRestarts) {
            this.mReconnectBluetoothRestarts = reconnectBluetoothRestarts;
            return this;
        }

        public Builder setDisconnectTimeoutMs(int disconnectTimeoutMs) {
            mDisconnectTimeoutMs = disconnectTimeoutMs;
            return this;
        }

        /**
         * Each call makes a new instance from the current values, so the builder can be changed
         * and built again without affecting earlier results. The arguments here must stay in the
         * constructor's parameter order.
         */
        public BleConnectionSettings build() {
            return new BleConnectionSettings(mName,
                    mBleEnableTimeoutMs,
                    mForcePairing,
                    mPairingRetries,
                    mPairingTimeoutMs,
                    mPairingBluetoothRestarts,
                    mPairingCompleteRestartBluetooth,
                    mPairingCompleteRestartBluetoothWaitMs,
                    mConnectRetries,
                    mConnectTimeoutMs,
                    mConnectRetryWaitMs,
                    mConnectScanTimeoutMs,
                    mConnectInternalStackErrorRestarts,
                    mReconnectRetries,
                    mReconnectBluetoothRestarts,
                    mDisconnectTimeoutMs);
        }
    }
}
