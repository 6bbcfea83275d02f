package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothDevice;

import com.torterex.wsdk.domain.camera.discover.contract.IConnectable;

public interface IBleScanResult {

    String INVALID_DEVICE_NAME = "";
    String INVALID_DEVICE_ADDRESS = "";
    /**
     * Sentinels for an unknown name, address or signal strength.
     */
    int INVALID_RSSI = -9999;

    /**
     * EMPTY does not use the sentinels above. It returns null for name and address, 0 for signal
     * strength, and a fresh empty array for scan record bytes.
     */
    IBleScanResult EMPTY = new IBleScanResult() {

        @Override
        public BluetoothDevice getBluetoothDevice() {
            return null;
        }

        @Override
        public int getSignalStrength() {
            return 0;
        }

        @Override
        public String getAddress() {
            return null;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public byte[] getScanRecordBytes() {
            return new byte[0];
        }

        @Override
        public BleCameraScanData getGpScanData() {
            return null;
        }

        @Override
        public IConnectable getConnectable() {
            return null;
        }
    };

    /**
     * Gets the bluetooth device reference
     *
     * @return BluetoothDevice, else null
     */
    BluetoothDevice getBluetoothDevice();

    /**
     * Gets the bluetooth signal strength
     *
     * @return signal strength of the bluetooth device
     */
    int getSignalStrength();

    /**
     * Gets the address of bluetooth device
     *
     * @return bluetooth address
     */
    String getAddress();

    /**
     * Gets the name of bluetooth device
     *
     * @return bluetooth name
     */
    String getName();

    byte[] getScanRecordBytes();

    BleCameraScanData getGpScanData();

    IConnectable getConnectable();
}
