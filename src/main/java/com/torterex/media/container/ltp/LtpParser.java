/*
 * Decodes the fixed 12-byte LTP datagram header into a reusable Header, reading big-endian
 * unsigned fields with the getUint helpers; parseHeader leaves the buffer at the payload.
 */
package com.torterex.media.container.ltp;

import java.nio.ByteBuffer;

/**
 * LtpParser parses the LTP header as follows:
 * byte 0  Version (2 bits), PT (4 bits), EF (1 bit), EG (1 bit)
 * unused  2 bytes
 * SN      1 byte
 * SS      4 bytes
 * DN      2 bytes
 * DS      2 bytes
 */
public class LtpParser {
    private static final String TAG = LtpParser.class.getSimpleName();

    public static final int BYTEMASK = 0xff;
    private static int VERSION_MASK = 0x03;
    private static int PAYLOAD_TYPE_MASK = 0x0f;

    /**
     * Needs 12 bytes remaining; otherwise the buffer throws BufferUnderflowException partway
     * through, leaving outHeader partly filled.
     */
    public static void parseHeader(ByteBuffer byteBuffer, Header outHeader) {
        clear(outHeader);
        int firstByte = getUint8(byteBuffer);
        // Byte 0 packs version in bits 7-6, payload type in bits 5-2, end of frame in bit 1 and
        // end of GOP in bit 0; 0x46 gives version 1, payload type 1, endOfFrame true, endOfGop
        // false.
        outHeader.version = (firstByte >> 6) & VERSION_MASK;
        // With version 0 the payload type stays -1 and both flags stay false, so it matches none
        // of the LtpConstants payload codes.
        outHeader.payloadType = -1;
        if (outHeader.version > 0) {
            outHeader.payloadType = (firstByte >> 2) & PAYLOAD_TYPE_MASK;
        }
        if (outHeader.version > 0) {
            outHeader.endOfFrame = (firstByte >> 1 & 0x01) > 0;
            outHeader.endOfGop = (firstByte & 0x01) > 0;
        }
        // The two unused bytes are read only to advance the position.
        byteBuffer.get();
        byteBuffer.get();
        outHeader.segmentNumber = getUint8(byteBuffer);
        outHeader.segmentSize = getUint32(byteBuffer);
        outHeader.datagramNumber = getUint16(byteBuffer);
        outHeader.payloadSize = getUint16(byteBuffer);
    }

    private static void clear(Header header) {
        header.version = 0;
        header.payloadType = 0;
        header.endOfFrame = false;
        header.endOfGop = false;
        header.segmentNumber = 0;
        header.segmentSize = 0;
        header.datagramNumber = 0;
        header.payloadSize = 0;
    }

    static int getUint8(ByteBuffer buf) {
        final int raw = buf.get();
        return raw & BYTEMASK;
    }

    static int getUint16(ByteBuffer buf) {
        final int byte1 = buf.get();
        final int byte2 = buf.get();
        return ((byte1 & BYTEMASK) << 8) | (byte2 & BYTEMASK);
    }

    /**
     * Returns long because values reach 2^32 - 1; byte1 is widened before the shift, so 0x80 0x00
     * 0x00 0x00 gives 2147483648 and not a negative int.
     */
    static long getUint32(ByteBuffer buf) {
        final int byte1 = buf.get();
        final int byte2 = buf.get();
        final int byte3 = buf.get();
        final int byte4 = buf.get();
        return ((long) (byte1 & BYTEMASK) << 24)
                | ((byte2 & BYTEMASK) << 16)
                | ((byte3 & BYTEMASK) << 8)
                | (byte4 & BYTEMASK);
    }

    public static class Header {
        public int version;
        public int payloadType;
        public boolean endOfFrame;
        public boolean endOfGop;
        public int segmentNumber;
        public long segmentSize;
        public int datagramNumber;
        public int payloadSize;
    }
}
