/*
 * Decodes the 4-byte header of a 188-byte MPEG-2 TS packet. parsePid reads only the first three
 * bytes to get the PID. parseHeader fills a TsHeader, skips any adaptation field and reports how
 * many payload bytes remain in the packet. Both advance the buffer and turn buffer underflow into
 * the checked ParseException.
 */
package com.torterex.media.container.ts;

import com.torterex.media.util.ParseUtil;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class TsParser {
    public static class ParseException extends Exception {
        ParseException(String message) {
            super(message);
        }

        ParseException(Throwable t) {
            super(t);
        }
    }

    private static final String TAG = TsParser.class.getSimpleName();

    public static final int MPEG2_TS_PACKET_SIZE = 188;
    public static final int MPEG2_TS_SYNC_BYTE = 0x47;

    /**
     * @return PID number from the TS packet at the buffer's position
     */
    public static int parsePid(ByteBuffer bb) throws ParseException {
        try {
            final int sync_byte = ParseUtil.getUint8(bb);
            if (sync_byte != MPEG2_TS_SYNC_BYTE) {
                throw new ParseException("invalid MPEG2_TS_SYNC_BYTE");
            }

            final int data1 = ParseUtil.getUint8(bb);
            final int data2 = ParseUtil.getUint8(bb);
            if ((data1 & 0x80) != 0) {
                // Transport error indicator
                throw new ParseException("transport error");
            }

            // The 13-bit PID is the low 5 bits of data1 followed by data2; 0x41 0x00 gives 256.
            final int pid = (data1 & 0x1f) << 8 | data2;

            return pid;
        } catch (BufferUnderflowException ex) {
            throw new ParseException(ex);
        }
    }

    public static void parseHeader(ByteBuffer bb, TsHeader outResult) throws ParseException {
        try {
            final int initialPos = bb.position();
            final int sync_byte = ParseUtil.getUint8(bb);
            if (sync_byte != MPEG2_TS_SYNC_BYTE) {
                throw new ParseException("invalid MPEG2_TS_SYNC_BYTE");
            }

            final int data1 = ParseUtil.getUint8(bb);
            final int data2 = ParseUtil.getUint8(bb);
            final int data3 = ParseUtil.getUint8(bb);

            if ((data1 & 0x80) != 0) {
                // Transport error indicator
                throw new ParseException("transport error");
            }

            // Bit 0x40 marks a packet in which a new PES packet starts; the low nibble of data3 is
            // the 4-bit continuity counter.
            outResult.startIndicator = (data1 & 0x40) != 0;
            outResult.pid = (data1 & 0x1f) << 8 | data2;
            outResult.adaptation = (data3 & 0x20) != 0;
            outResult.hasPes = (data3 & 0x10) != 0;
            outResult.continuityCounter = data3 & 0x0f;

            // Skip over any adaptation data
            if (outResult.adaptation) {
                // The length byte counts only the bytes after itself, so the skip lands just past
                // the adaptation field.
                outResult.adaptationLength = ParseUtil.getUint8(bb);
                bb.position(bb.position() + outResult.adaptationLength);
            }

            final int packetEnd = initialPos +
                    MPEG2_TS_PACKET_SIZE;

            // Example: no adaptation field leaves 188 - 4 = 184 bytes; an adaptation length of 7
            // leaves 188 - 5 - 7 = 176.
            outResult.pesSize = packetEnd - bb.position();

        } catch (BufferUnderflowException ex) {
            throw new ParseException(ex);
        }
    }

    private TsParser() {}
}
