/*
 * Collects constants for BLE discovery and GATT access: an advertisement data type, the accepted
 * manufacturer ids, query type and feature id values, and enums that map services to their
 * characteristic UUIDs. Each characteristic enum implements IBleCharacteristic, and each
 * BleServices constant holds the values() array of one such enum, so code can walk from a service
 * to its characteristics. Every UUID is parsed with UUID.fromString once, when its enum constant
 * is initialized.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.UUID;

public class BleConstants {
    static final int BLE_ADTYPE_SERVICE_DATA = 0x16;
    static final int BLE_ADVERTISEMENT_MANUFACTURER_ID = 0x02F2;
    // Both the original and the newer Manufacturer Id (0x0709) are accepted.
    static final int[] BLE_ADVERTISEMENT_MANUFACTURER_IDS = { BLE_ADVERTISEMENT_MANUFACTURER_ID, 0x0709 };
    /**
     * Linear search of BLE_ADVERTISEMENT_MANUFACTURER_IDS; returns true for either listed id and
     * false for any other value.
     */
    static boolean hasBleAdvertisementManufacturerId(int manufacturerId) {
        for (final int val: BLE_ADVERTISEMENT_MANUFACTURER_IDS) {
            if (val == manufacturerId) {
                return true;
            }
        }
        return false;
    }
    /**
     * Shared zero-length array; with no elements there is nothing a holder can change in it, so
     * one instance serves every user.
     */
    static final byte[] EMPTY_BYTES = new byte[] {};

    /**
     * Int constants rather than an enum; the nested Value annotation has SOURCE retention, so it
     * can mark parameters for tooling but is gone at runtime and enforces nothing.
     */
    public static class BleQueryType {
        public static final int GET_VALUE = 1;
        public static final int GET_VALUE_NAME = 2;
        public static final int GET_CAPABILITIES_VALUE = 3;
        public static final int GET_CAPABILITIES_NAME = 4;

        @Retention(RetentionPolicy.SOURCE)
        public @interface Value {}
    }

    /**
     * Same int-constant plus source-only annotation pattern as BleQueryType, here for feature ids.
     */
    @SuppressWarnings({"ALL", "unused"})
    public static class BleFeatureId {
        public static final int SNIPER = 0x01;
        public static final int NETWORK_MANAGEMENT = 0x02;
        public static final int WIRELESS_MANAGEMENT = 0x03;

        @Retention(RetentionPolicy.SOURCE)
        public @interface Value {}
    }

    /**
     * Common type that lets BleServices hold characteristics from different enums in one array.
     */
    public interface IBleCharacteristic {
        UUID getUuid();
    }

    public enum BleServices {
        /**
         * Unknown holds an empty characteristic array, so iterating its characteristics visits
         * nothing.
         */
        Unknown("", new IBleCharacteristic[]{}),
        GoProAP("", GoProAPChars.values()),
        GoProCP("", GoProCpChars.values()),
        GoProCM("", GoProCmChars.values()),
        DeviceInformation("", DeviceInformationChars.values());

        private final UUID mUuid;
        private final IBleCharacteristic[] mCharacteristics;

        <T extends IBleCharacteristic> BleServices(String uuid, T[] characteristics) {
            mUuid = UUID.fromString(uuid);
            // The generic T[] is stored as IBleCharacteristic[]; array covariance lets any
            // characteristic enum's values() array be passed in.
            mCharacteristics = characteristics;
        }

        public UUID getUuid() {
            return mUuid;
        }

        /**
         * Returns the stored array itself rather than a copy.
         */
        public IBleCharacteristic[] getCharacteristics() {
            return mCharacteristics;
        }
    }

    public enum DeviceInformationChars implements IBleCharacteristic {
        Manufacturer(""),
        ModelNumber(""),
        SerialNumber(""),
        SoftwareRevision(""),
        FirmwareRevision(""),
        HardwareRevision(""),
        SystemId("");

        private final UUID mUuid;

        DeviceInformationChars(String uuid) {
            mUuid = UUID.fromString(uuid);
        }

        @Override
        public UUID getUuid() {
            return mUuid;
        }
    }

    public enum GoProAPChars implements IBleCharacteristic {
        SSID(""),
        Password(""),
        Switch(""),
        State(""),
        HttpPass("");

        private final UUID mUuid;

        GoProAPChars(String uuid) {
            mUuid = UUID.fromString(uuid);
        }

        @Override
        public UUID getUuid() {
            return mUuid;
        }
    }

    public enum GoProCmChars implements IBleCharacteristic {
        Command(""),
        CommandResponse("");

        private final UUID mUuid;

        GoProCmChars(String uuid) {
            mUuid = UUID.fromString(uuid);
        }

        @Override
        public UUID getUuid() {
            return mUuid;
        }
    }

    public enum GoProCpChars implements IBleCharacteristic {
        Command(""),
        CommandResponse(""),
        SetSetting(""),
        SetSettingResponse(""),
        QueryRequest(""),
        QueryResponse(""),
        SensorData(""),
        SensorDataResponse("");

        private final UUID mUuid;

        GoProCpChars(String uuid) {
            mUuid = UUID.fromString(uuid);
        }

        @Override
        public UUID getUuid() {
            return mUuid;
        }
    }
}
