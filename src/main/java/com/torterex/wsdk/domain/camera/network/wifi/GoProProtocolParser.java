package com.torterex.wsdk.domain.camera.network.wifi;

import com.torterex.common.GPTextUtil;

import java.nio.charset.StandardCharsets;

/**
 * Reads a legacy binary camera reply in order: a result code byte, then fields of one byte, two
 * bytes or four bytes (big-endian), strings with a one-byte length in front, and fixed-length
 * byte runs. Each extract call moves past what it read.
 */
class GoProProtocolParser {

    /** The result code of a reply that succeeded. */
    static final int RESULT_IS_OK = 0;

    private final byte[] mData;
    private int mPosition;

    GoProProtocolParser(byte[] data) {
        mData = data == null ? new byte[0] : data;
    }

    /**
     * @return the result code, or -1 when the reply is empty
     */
    int extractResultCode() {
        if (mPosition >= mData.length) {
            return -1;
        }
        return extractUnsignedByte();
    }

    byte extractByte() {
        return mData[mPosition++];
    }

    short extractUnsignedByte() {
        return (short) (mData[mPosition++] & 0xFF);
    }

    /**
     * Two bytes, big-endian, unsigned.
     */
    int extractShort() {
        int high = extractUnsignedByte();
        int low = extractUnsignedByte();
        return (high << 8) | low;
    }

    /**
     * Four bytes, big-endian, unsigned.
     */
    long extractInteger() {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | extractUnsignedByte();
        }
        return value;
    }

    /**
     * A string with its byte length in the byte before it.
     */
    String extractString() {
        int length = extractUnsignedByte();
        String value = new String(mData, mPosition, length, StandardCharsets.UTF_8);
        mPosition += length;
        return value;
    }

    /**
     * The next length bytes as hex digits, e.g. a MAC address.
     */
    String extractFixedLengthString(int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(mData, mPosition, bytes, 0, length);
        mPosition += length;
        return GPTextUtil.bytesToHex(bytes);
    }
}
