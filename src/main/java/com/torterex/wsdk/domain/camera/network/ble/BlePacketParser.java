package com.torterex.wsdk.domain.camera.network.ble;

/**
 * The BlePacketParser class is meant simply to parse the already decoded data from a BLE packet according to the GoPro BLE communication protocol.
 */
public class BlePacketParser
{
    /**
     * Decoded data starts with a type byte and a status byte; fields start at DATA_START_INDEX.
     */
    public static final int PACKET_TYPE_INDEX = 0;
    public static final int STATUS_INDEX = 1;
    public static final int DATA_START_INDEX = 2;

    private int mNextFieldIndex;
    private boolean mDataFieldIdIncluded;
    private String fieldId;
    private int valueLength;
    private int valueOffset;
    public final byte[] mData;

    public static int getPacketType(byte[] data)
    {
        if (data != null && data.length >= 1)
        {
            return ByteUtils.getIntFromUnsignedBytes(data, PACKET_TYPE_INDEX, 1, -1, true);
        }
        return -1;
    }

    /**
     * Needs the type and status bytes; a shorter buffer returns -1.
     */
    public static int getPacketStatus(byte[] data)
    {
        if (data != null && data.length > STATUS_INDEX)
        {
            return ByteUtils.getIntFromUnsignedBytes(data, STATUS_INDEX, 1, -1, true);
        }
        return -1;
    }

    /**
     * The BlePacketParser constructor
     *
     * @param data       the data to be parsed
     * @param dataOffset the offset of where the data starts in the incoming byte array
     */
    public BlePacketParser(byte[] data, int dataOffset, boolean dataFieldIdIncluded)
    {
        // The index counts from dataOffset and skips type and status.
        mData = data;

        if (data != null && data.length != 0)
        {
            mNextFieldIndex = dataOffset + DATA_START_INDEX;
            mDataFieldIdIncluded = dataFieldIdIncluded;
        }
    }

    public byte[] getData()
    {
        return mData;
    }

    public String getFieldId()
    {
        return fieldId;
    }

    public int getValueLength()
    {
        return valueLength;
    }

    public int getValueOffset()
    {
        return valueOffset;
    }

    /**
     * Each call reads an optional ID byte, a length byte and the value. Example: bytes 1, 2, a, b
     * give ID "1", value length 2. A false return leaves the previous field's values in place.
     */
    public boolean parse()
    {
        if (mNextFieldIndex >= mData.length)
        {
            return false;
        }

        byte fieldId = 0;
        if (mDataFieldIdIncluded)
        {
            fieldId = mData[mNextFieldIndex++];
            if (mNextFieldIndex >= mData.length)
            {
                return false;
            }
        }

        int fieldLength = mData[mNextFieldIndex++] & 0xFF;
        int nextIndex = mNextFieldIndex;
        if (nextIndex > mData.length)
        {
            return false;
        }

        if (nextIndex + fieldLength > mData.length)
        {
            return false;
        }

        mNextFieldIndex = nextIndex + fieldLength;
        // Without an ID this is "0".
        this.fieldId = String.valueOf(fieldId);
        valueOffset = nextIndex;
        valueLength = fieldLength;
        return true;
    }
}
