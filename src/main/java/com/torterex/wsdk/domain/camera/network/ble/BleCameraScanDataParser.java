/*
 * Decodes a camera's BLE advertisement bytes and scan response bytes into BleCameraScanData. parse
 * looks at the first byte as a schema number and handles only schema 1. Any other input gives a
 * shared default instance. For schema 1, parseScanDataSchemaVersion1 reads fixed offsets and bit
 * masks into a builder, and parseScanResponseServiceData adds hex strings from the scan response.
 * A field whose bytes are missing keeps its default rather than causing an error.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.util.Log;

/**
 * Parses camera BLE advertisement scan data.
 *
 */
public class BleCameraScanDataParser
    {
    private static final String TAG = BleCameraScanDataParser.class.getSimpleName();

    /**
     * The same instance is returned for every empty or unsupported input.
     */
    private static final BleCameraScanData EMPTY_SCAN_DATA = new BleCameraScanData();

    /**
     * Collects fields one at a time so the long positional constructor is called in one place.
     */
    private static final class BleCameraScanDataBuilder
        {
        private boolean mIsHostPowerOn;
        private boolean mIsWifiOn;
        private boolean mIsPairing;
        private boolean mIsCentralRole;

        private boolean mIsWireless20Camera;
        private int mCameraModelId;
        private String mCameraPartialWifiMacAddress;
        private String mCameraHash;
        private String mCameraPartialSerialNumber;

        private boolean mSupportsCameraControl;
        private boolean mSupportsBleSensorData;
        private boolean mSupportsWidebandAudio;
        private boolean mSupportsBleMasterAndSlave;

        BleCameraScanDataBuilder()
            {
            }

        BleCameraScanData build()
            {
            return new BleCameraScanData(mIsHostPowerOn, mIsWifiOn, mIsPairing, mIsCentralRole, mIsWireless20Camera, mCameraModelId,
                    mCameraPartialWifiMacAddress, mCameraHash, mCameraPartialSerialNumber, mSupportsCameraControl, mSupportsBleSensorData,
                    mSupportsWidebandAudio, mSupportsBleMasterAndSlave);
            }
        }

    /**
     * Tries to parse scan data into a BleCameraScanData. If the passed in byte arrays are malformed,
     * then it will return a BleCameraScanData with defaults for values.
     * @param scanData payload of scan data
     * @param scanResponseData payload of scan response data
     * @return BleCameraScanData, with default values filled where missing.
     */
    public static BleCameraScanData parse(byte[] scanData, byte[] scanResponseData)
        {
        if (scanData == null || scanData.length == 0)
            {
            return EMPTY_SCAN_DATA;
            }

        // For example, scanData {1, 0x05, …} takes the schema 1 path.
        byte schema = scanData[0];
        switch (schema)
            {
        case 1:
            return parseScanDataSchemaVersion1(scanData, scanResponseData);
        default:
            Log.w(TAG, "Unsupported schema: " + schema);
            return EMPTY_SCAN_DATA;
            }
        }

    private static BleCameraScanData parseScanDataSchemaVersion1(byte[] scanData, byte[] scanResponseData)
        {
        BleCameraScanDataBuilder builder = new BleCameraScanDataBuilder();
        // Every read checks the length first, so a short array gives zeros instead of an index
        // error.
        byte statusByte = scanData.length < 2 ? (byte) 0 : scanData[1];

        // The byte widens to int with its sign, so 0x90 becomes -112.
        builder.mCameraModelId = scanData.length < 3 ? 0 : scanData[2];

        // The byte at index 3 is used only when the array has at least 10 bytes; otherwise every
        // feature flag is false.
        byte supportsByte = scanData.length < 10 ? (byte) 0 : scanData[3];

        // Bytes 5 to 10 give a 12-character hash, which is empty unless scanData has at least 11
        // bytes.
        builder.mCameraHash = toByteString(scanData, 5, 6);

        // For example, a status byte of 0x05 sets power on and pairing and clears Wi-Fi and
        // central role.
        builder.mIsHostPowerOn = ((statusByte & 0x01) > 0);
        builder.mIsWifiOn = ((statusByte & 0x02) > 0);
        builder.mIsPairing = ((statusByte & 0x04) > 0);
        builder.mIsCentralRole = ((statusByte & 0x08) > 0);

        builder.mSupportsCameraControl = ((supportsByte & 0x01) > 0);
        builder.mSupportsBleSensorData = ((supportsByte & 0x02) > 0);
        builder.mSupportsWidebandAudio = ((supportsByte & 0x04) > 0);
        builder.mSupportsBleMasterAndSlave = ((supportsByte & 0x08) > 0);
        builder.mIsWireless20Camera = ((supportsByte & 0x10) > 0);

        parseScanResponseServiceData(builder, scanResponseData);

        return builder.build();
        }

    private static void parseScanResponseServiceData(BleCameraScanDataBuilder builder, byte[] scanResponseData)
        {
        // Bytes 2 to 5 of the response give 8 hex characters; bytes 6 and 7 give 4. A null or
        // shorter response leaves them empty.
        builder.mCameraPartialWifiMacAddress = toByteString(scanResponseData, 2, 4);
        builder.mCameraPartialSerialNumber = toByteString(scanResponseData, 6, 2);
        }

    private static String toByteString(byte[] array, int offset, int length)
        {
        // Returns empty rather than throwing when the range does not fit.
        if (array == null || (offset + length > array.length))
            {
            return "";
            }
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            {
            // For example, bytes {0x0A, 0xFF} become "0AFF"; %02X keeps the leading zero and masks
            // the sign.
            builder.append(String.format("%02X", array[i + offset]));
            }
        return builder.toString();
        }

    }
