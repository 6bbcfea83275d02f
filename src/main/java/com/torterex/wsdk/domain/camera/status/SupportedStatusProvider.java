/*
 * Builds the supported-status tables for the HTTP-control and BLE transports. Each call returns a
 * new SparseIntArray, so a caller can change its table without affecting any other caller's.
 */
package com.torterex.wsdk.domain.camera.status;

import android.util.SparseIntArray;

public class SupportedStatusProvider {
    public static SparseIntArray createGpControlHttpSupportedStatus() {
        SparseIntArray supportedStatuses = new SparseIntArray();
        // Both factories produce the same single entry: STANDARD mapped to 1.
        supportedStatuses.put(CameraStatusEnum.STANDARD, 1);
        return supportedStatuses;
    }

    public static SparseIntArray createBleSupportedStatus() {
        SparseIntArray supportedStatuses = new SparseIntArray();
        supportedStatuses.put(CameraStatusEnum.STANDARD, 1);
        return supportedStatuses;
    }
}
