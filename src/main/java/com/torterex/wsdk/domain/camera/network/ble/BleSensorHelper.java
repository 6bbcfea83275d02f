/*
 * Builds sensor commands as byte arrays whose first byte is a command id (1 send data, 2 register
 * name, 3 register 4CC). Each array is wrapped in a BlePacket, written to the sensor data
 * characteristic through Wireless20Device, and the method waits there for the reply on the sensor
 * response characteristic. Each public method returns true only when the request succeeded and
 * came back with result data. Invalid input returns false before anything is sent.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import com.torterex.common.Log;

/**
 * A helper class to register sensors and send sensor data to the camera.
 *
 */
public class BleSensorHelper {
    private static final String TAG = BleSensorHelper.class.getSimpleName();

    /**
     * Data type code for long sensor values.
     */
    public static final char SENSOR_TYPE_LONG = 'L';

    /**
     * Applies to registered names and, in sendSensorData, to the payload length.
     */
    private static final int MAX_SENSOR_NAME_LENGTH = 18;

    private static final byte COMMAND_ID_SEND_DATA = 1;
    private static final byte COMMAND_ID_REGISTER_NAME = 2;
    private static final byte COMMAND_ID_REGISTER_4CC = 3;

    /**
     * All requests go through this device, and each call blocks in executeRequestAndWait.
     */
    private Wireless20Device mBleDevice;

    public BleSensorHelper(Wireless20Device bleDevice) {
        mBleDevice = bleDevice;
    }

    /**
     * The layout is the command id followed by one byte per character; each char is cast to byte,
     * so only its low 8 bits are sent. Example: "Heart" gives 6 bytes, while a 25-character name
     * is cut to 18 and gives 19 bytes. A null name returns false.
     */
    public boolean registerSensorName(String sensorName) {
        boolean success = false;
        if (sensorName == null) {
            return success;
        }

        //truncate if necessary
        if (sensorName.length() > MAX_SENSOR_NAME_LENGTH) {
            sensorName = sensorName.substring(0, MAX_SENSOR_NAME_LENGTH);
        }

        char[] nameInChars = sensorName.toCharArray();
        byte requestData[] = new byte[nameInChars.length + 1];
        requestData[0] = COMMAND_ID_REGISTER_NAME;
        
        for (int i = 0; i < nameInChars.length; i++) requestData[1 + i] = (byte) nameInChars[i];
        
        // All three commands build the request the same way; only requestData differs.
        BlePacket encodedPacket = new BlePacket.Encoder(false).setMaxPacketLength(BlePacket.Encoder.DEFAULT_MAX_PACKET_LENGTH_BYTES).setData(requestData).encode();
        Log.d(TAG, "registerSensorName: requestData= " + ByteUtils.dumpBytes(requestData));
        BleGattWriteAndGetResultRequest request = new BleGattWriteAndGetResultRequest.Builder()
                .setRequestType("SENSOR_METADATA")
                .setUUIDs(BleConstants.BleServices.GoProCP.getUuid(), BleConstants.GoProCpChars.SensorData.getUuid(), BleConstants.GoProCpChars.SensorDataResponse.getUuid())
                .setResponseUsesFeatureAndCommandId(false, 0, 0)
                .setResponseUsesLegacyPacketCounter(true)
                .setPacket(encodedPacket)
                .build();
        BleGattResult result = mBleDevice.executeRequestAndWait(request);
        success = result.isSuccess();
        android.util.Log.d(TAG, "sendSensorData: success= " + success);
        // A success without result data still counts as failure.
        BlePacket packet = success ? (BlePacket) result.getResultData() : null;
        return packet != null;
    }

    /**
     * Needs exactly 4 characters. It produces 10 bytes: the command id, the 4 name bytes, then
     * samples per packet, the endian flag (1 for little), the data type char, the sample rate and
     * the upscale flag (1 for true), one byte each. Integers keep only their low 8 bits, so a rate
     * of 300 Hz is sent as 44.
     */
    public boolean register4CC(String sensorName, int numSamplesPerPacket, boolean isLittleEndian, char dataType, int sensorSampleRateHz, boolean upscaleAfterSending) {
        boolean success = false;
        if (sensorName == null || sensorName.length() != 4) {
            return success;
        }

        char[] nameInChars = sensorName.toCharArray();
        byte requestData[] = new byte[nameInChars.length + 1 + 5];
        requestData[0] = COMMAND_ID_REGISTER_4CC;
        for (int i = 0; i < nameInChars.length; i++) requestData[1 + i] = (byte) nameInChars[i];

        
        int offset = 1+nameInChars.length;
        requestData[offset] = (byte)numSamplesPerPacket;
        offset++;
        requestData[offset] = (byte)(isLittleEndian ? 1 : 0);
        offset++;
        requestData[offset] = (byte)dataType;
        offset++;
        requestData[offset] = (byte)sensorSampleRateHz;
        offset++;
        requestData[offset] = (byte)(upscaleAfterSending ? 1 : 0);

        BlePacket encodedPacket = new BlePacket.Encoder(false).setMaxPacketLength(BlePacket.Encoder.DEFAULT_MAX_PACKET_LENGTH_BYTES).setData(requestData).encode();
        BleGattWriteAndGetResultRequest request = new BleGattWriteAndGetResultRequest.Builder()
                .setRequestType("SENSOR_METADATA")
                .setUUIDs(BleConstants.BleServices.GoProCP.getUuid(), BleConstants.GoProCpChars.SensorData.getUuid(), BleConstants.GoProCpChars.SensorDataResponse.getUuid())
                .setResponseUsesFeatureAndCommandId(false, 0, 0)
                .setResponseUsesLegacyPacketCounter(true)
                .setPacket(encodedPacket)
                .build();
        BleGattResult result = mBleDevice.executeRequestAndWait(request);
        success = result.isSuccess();
        android.util.Log.d(TAG, "register4CC: success= " + success);
        BlePacket packet = success ? (BlePacket) result.getResultData() : null;
        return packet != null;
    }

    /**
     * The payload must hold 1 to 18 bytes. The request is the command id, the low byte of the
     * instance id and then the payload, so at most 20 bytes.
     */
    public boolean sendSensorData(int sensorInstanceId, byte[] sensorData) {
        boolean success = false;

        if (sensorData == null || sensorData.length == 0 || sensorData.length > (MAX_SENSOR_NAME_LENGTH)) {
            return success;
        }

        byte requestData[] = new byte[sensorData.length + 2];
        requestData[0] = COMMAND_ID_SEND_DATA;
        requestData[1] = (byte) sensorInstanceId;

        System.arraycopy(sensorData, 0, requestData, 2, sensorData.length);
        BlePacket encodedPacket = new BlePacket.Encoder(false).setMaxPacketLength(BlePacket.Encoder.DEFAULT_MAX_PACKET_LENGTH_BYTES).setData(requestData).encode();
        BleGattWriteAndGetResultRequest request = new BleGattWriteAndGetResultRequest.Builder()
                .setRequestType("SENSOR_METADATA")
                .setUUIDs(BleConstants.BleServices.GoProCP.getUuid(), BleConstants.GoProCpChars.SensorData.getUuid(), BleConstants.GoProCpChars.SensorDataResponse.getUuid())
                .setResponseUsesFeatureAndCommandId(false, 0, 0)
                .setResponseUsesLegacyPacketCounter(true)
                .setPacket(encodedPacket)
                .build();
        BleGattResult result = mBleDevice.executeRequestAndWait(request);
        success = result.isSuccess();
        android.util.Log.d(TAG, "sendSensorData: success= " + success);
        BlePacket packet = success ? (BlePacket) result.getResultData() : null;
        return packet != null;
    }
}
