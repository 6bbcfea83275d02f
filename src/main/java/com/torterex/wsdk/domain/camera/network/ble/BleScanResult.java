/*
 * Wraps one ScanResult from an LE scan. It exposes the device's name, address, RSSI and raw record
 * bytes, and at construction parses the manufacturer data and the service data record into a
 * BleCameraScanData. getConnectable reads the pairing flag from that data to build a connection
 * factory. Equality and hashing use only the BluetoothDevice.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.torterex.wsdk.domain.camera.discover.contract.IConnectable;

/**
 * Provides access to information that should be available on any BLE enabled device.
 */
class BleScanResult implements IBleScanResult { 
    private static final boolean DEBUG_LOG_SCAN_RESULT = false;
    private static final String  TAG                   = BleScanResult.class.getSimpleName();
        
    private final BluetoothDevice mDevice;
    private final ScanResult      mScanResult;
    private final BleCameraScanData mBleGpScanData;
    private final Context mContext;

    /**
     * result must be non-null because its device is read at once; initGpScanData runs last because
     * it reads mScanResult, which is set just above it.
     */
    BleScanResult(Context context, ScanResult result) {
        mContext = context;
        mDevice = result.getDevice();
        mScanResult = result;
        mBleGpScanData = initGpScanData();
    }

    @Override
    public String getName() {
        return mDevice == null ? "" : mDevice.getName();
    }
    
    @Override
    public String getAddress() {
        return mDevice == null ? "" : mDevice.getAddress();
    }
    
    @Override
    public BluetoothDevice getBluetoothDevice() {
        return mDevice;
    }
    
    @Override
    public int getSignalStrength() {
        // -9999 marks an unknown signal strength
        return mScanResult == null ? IBleScanResult.INVALID_RSSI : mScanResult.getRssi();
    }
 
    @Override
    public byte[] getScanRecordBytes() {
        return mScanResult == null || mScanResult.getScanRecord() == null ? BleConstants.EMPTY_BYTES : mScanResult.getScanRecord().getBytes();
    }
    
    @Override
    public BleCameraScanData getGpScanData() {
        return mBleGpScanData;
    }
 
    /**
     * Builds a new factory on each call; the pairing-mode flag is false when no scan data was
     * parsed.
     */
    @Override
    public IConnectable getConnectable() {
        final boolean isCameraInPairingMode = mBleGpScanData != null && mBleGpScanData.IsPairing;
        return new Wireless20DeviceFactory(mContext)
        .setDevice(mDevice)
        .setCameraIsInPairingMode(isCameraInPairingMode)
        .setCreateWifiSenderAndUpdater(true);
    }
    
    /**
     * Two results for the same device are equal even when their RSSI or record bytes differ, so a
     * set keeps one entry per device.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BleScanResult that = (BleScanResult) o;

        return !(mDevice != null ? !mDevice.equals(that.mDevice) : that.mDevice != null);
    }

    @Override
    public int hashCode() {
        return mDevice != null ? mDevice.hashCode() : 0;
    }

    private BleCameraScanData initGpScanData() {
        byte[] manufacturerData = null;
        byte[] serviceData = null;
        if (mScanResult != null && mScanResult.getScanRecord() != null) {
            // 754 is the manufacturer id of the camera's advertisement data
            manufacturerData = mScanResult.getScanRecord().getManufacturerSpecificData(BleConstants.BLE_ADVERTISEMENT_MANUFACTURER_ID);
            serviceData = getScanResponseServiceData(mScanResult.getScanRecord().getBytes());
        }

        return BleCameraScanDataParser.parse(manufacturerData, serviceData);
    }

    /**
     * Each record starts with a length byte that counts the type byte plus the payload, so the
     * next record starts length + 1 bytes further on. Example: bytes 02 01 xx 05 16 A B C D give
     * length 2 at i=0, so i jumps to 3, where length 5 with type 0x16 stops the loop; since 3+5=8
     * is below 9, the 4 payload bytes A B C D are returned.
     */
    private byte[] getScanResponseServiceData(byte[] responseBytes) {
        int serviceDataLength = 0;
        byte type = 0;
        int i = 0;
        // walk the length/type records until the service data record (type 0x16) is found
        while (type != BleConstants.BLE_ADTYPE_SERVICE_DATA && (i + 1) < responseBytes.length) {
            serviceDataLength = responseBytes[i] & 0xFF;

            type = responseBytes[i+1];
            if (type != BleConstants.BLE_ADTYPE_SERVICE_DATA) {
                i = i + serviceDataLength + 1;
            }
        }

        byte[] serviceData = null;
        // The payload must fit inside the array. If no record is found, the record is cut short or
        // its length byte is 0, the result is an empty array and never null.
        if (type == BleConstants.BLE_ADTYPE_SERVICE_DATA && serviceDataLength > 0 && (i+serviceDataLength) < responseBytes.length) {
            serviceData = new byte[serviceDataLength-1];
            System.arraycopy(responseBytes, i+2, serviceData, 0, serviceDataLength-1);
        } else {
            serviceData = new byte[0];
        }

        return serviceData;
    }
}
