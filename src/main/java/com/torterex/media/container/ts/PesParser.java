/*
 * Parses a PES header at the buffer position, extracting the 33-bit PTS and the offset and size of
 * the elementary stream bytes into a PesHeader.
 */
package com.torterex.media.container.ts;

import com.torterex.media.util.ParseUtil;

import java.nio.ByteBuffer;

public class PesParser {
    private static final int PES_HEADER_FIELD_OFFSET_PTS_FLAG = 7;

    /**
     * bb must be at the PES start; on return its position is not at esStart, so callers go by
     * esStart and esSize.
     */
    public static void parseHeader(ByteBuffer bb, int pesSize, boolean hasPesHeader,
            PesHeader outResult) throws ParseException {
        final long startPos = bb.position();

        outResult.reset();

        if (hasPesHeader) {
            // Skip to the PTS/DTS flags byte
            bb.position((int) startPos + PES_HEADER_FIELD_OFFSET_PTS_FLAG);

            final int ptsDtsFlags = ParseUtil.getUint8(bb);
            final boolean hasPts = (ptsDtsFlags & 0x80) != 0;
            final int pesHeaderLength = ParseUtil.getUint8(bb);

            // pesHeaderLength counts the optional fields that begin here, so esStart skips any
            // fields after the PTS as well.
            final int pesHeaderStart = bb.position();

            if (hasPts) {
                final int pts0 = ParseUtil.getUint8(bb);
                final int pts1 = ParseUtil.getUint8(bb);
                final int pts2 = ParseUtil.getUint8(bb);
                final int pts3 = ParseUtil.getUint8(bb);
                final int pts4 = ParseUtil.getUint8(bb);
                if ((pts0 & 0x01) == 0 || (pts2 & 0x01) == 0 ||
                        (pts4 & 0x01) == 0) {
                    // Something is wrong with this packet because all of these
                    // bits should be ones
                    throw new ParseException("pts boundary bits");
                }
                // The 33 bits sit as bits 32-30 in pts0, 29-15 in pts1/pts2 and 14-0 in pts3/pts4,
                // each group followed by a marker bit that the shifts drop.
                outResult.pts = (((long) ((pts0 >> 1) & 0x03)) << 30 |
                /* */((long) (((pts1 << 8) | pts2) >> 1)) << 15 |
                /* */((long) (((pts3 << 8) | pts4) >> 1)) |
                /* */(long) ((pts0 >> 3) & 0x01) << 32);
            }

            outResult.esStart = pesHeaderStart
                    + pesHeaderLength;
            // Example: startPos 4, pesSize 184, pesHeaderLength 5 give esStart 4 + 9 + 5 = 18 and
            // esSize 184 - 14 = 170.
            outResult.esSize = pesSize - (outResult.esStart - (int) startPos);
        } else {
            outResult.esStart = (int) startPos;
            outResult.esSize = pesSize;
        }

        if (outResult.esStart < 0 || outResult.esSize < 0) {
            throw new ParseException(
                    "dropping segment, esStart/esSize, " + outResult.esStart + "," + outResult.esSize);
        }
    }

    public static class ParseException extends Exception {
        ParseException(String message) {
            super(message);
        }
    }

    private PesParser() {
    }
}
