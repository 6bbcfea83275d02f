/*
 * Shared settings for the LTP container: port, header and datagram sizes, a segment size cap, and
 * the payload type codes that LtpParser yields.
 */
package com.torterex.media.container.ltp;

public class LtpConstants {
    public static final int DEFAULT_LTP_PORT = 8554;
    /**
     * Twelve is what LtpParser.parseHeader consumes: 1 + 2 + 1 + 4 + 2 + 2 bytes.
     */
    public static final int LTP_HEADER_SIZE = 12;
    public static final int LTP_NUM_TS_PACKETS_PER_DATAGRAM = 7;

    public static final int DEFAULT_SEGMENT_SIZE_MAX = 75200;

    // Payload type possible values
    public static final int PAYLOAD_TYPE_AUDIO = 0;

    public static final int PAYLOAD_TYPE_IDR_FRAME = 1;
    public static final int PAYLOAD_TYPE_I_FRAME = 2;
    public static final int PAYLOAD_TYPE_P_FRAME = 3;
    public static final int PAYLOAD_TYPE_METADATA = 4;
}
