package com.torterex.wsdk.domain.camera.network.ble;

public interface IBleDeviceScanner {

    /**
     * Starts a ble scan
     */
    void startScan(IBleDeviceScannerListener scannerListener);

    /**
     * Stops a ble scan
     */
    void stopScan();

    /**
     * Resets internal state of scanner
     */
    void reset();

    /**
     * No-op scanner; startScan never calls the listener, so nothing is ever reported.
     */
    IBleDeviceScanner EMPTY = new IBleDeviceScanner() {
        @Override
        public void startScan(IBleDeviceScannerListener scannerListener) {

        }

        @Override
        public void stopScan() {

        }

        @Override
        public void reset() {

        }
    };
}
