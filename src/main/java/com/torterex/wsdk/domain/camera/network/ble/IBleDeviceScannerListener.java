/*
 * Callback that receives each batch of BLE scan results as a list; EMPTY ignores every batch.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import java.util.List;

public interface IBleDeviceScannerListener {
    void onScanResult(List<IBleScanResult> scanResults);

    IBleDeviceScannerListener EMPTY = new IBleDeviceScannerListener() {
        @Override
        public void onScanResult(List<IBleScanResult> scanResults) {

        }
    };
}
