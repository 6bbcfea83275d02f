package com.torterex.media.player;

/**
 * Utility class for converting metrics of time, period, formats, etc. based on
 * reference physical quantities. 
 */
public class StreamingUtil {
    private static final int KEY_FRAME_FACTOR = 16;
    private static final int BITS_PER_BYTE = 8;
    private static final int DEFAULT_FRAME_RATE = 30;
    
    /** 
     * Estimates a video sample buffer size in bytes from a bitrate in bits per second.
     */
    public static int getVideoSampleBufferSize(int bitsPerSecond) {
        // For example, 700000 bps gives 700000 × 16 / 8 / 30 = 46666 bytes. The int product
        // overflows above 134217727 bps.
        int avgSampleSize = (bitsPerSecond * KEY_FRAME_FACTOR) / BITS_PER_BYTE / DEFAULT_FRAME_RATE;
        return avgSampleSize;
    }
}
