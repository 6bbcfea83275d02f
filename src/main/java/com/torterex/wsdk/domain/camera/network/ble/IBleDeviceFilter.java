package com.torterex.wsdk.domain.camera.network.ble;

import java.util.List;
import java.util.UUID;

public interface IBleDeviceFilter {

    /**
     * Placeholder filter that rejects every scan result and returns null for service UUIDs, so
     * callers must handle a null list.
     */
    IBleDeviceFilter EMPTY = new IBleDeviceFilter() {
        @Override
        public boolean accept(IBleScanResult scanResult) {
            return false;
        }

        @Override
        public List<UUID> getSupportedServiceUUIDs() {
            return null;
        }
    };

    /**
     * Implement this method to filter devices found during a ble scan
     *
     * @param scanResult current scan result to check against device filter
     * @return if the result should be filtered then return 'true' else return 'false'
     */
    boolean accept(IBleScanResult scanResult);

    /**
     * Implement this method to override the default list of service UUIDs that the scanner should
     * use to filter ble devices.
     *
     * @return return a list of service UUIDs that are to be used to filter ble devices.
     */
    List<UUID> getSupportedServiceUUIDs();
}
