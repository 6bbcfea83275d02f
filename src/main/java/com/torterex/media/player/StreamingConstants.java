package com.torterex.media.player;

/**
 * Constant reference values used for Streaming related purposes.
 */
public class StreamingConstants {
    /** Maximum and default sizes of a video frame, and the default MIME type **/
    public class Video {
        public static final int MAX_WIDTH = 1080;               // Maximum Video Frame Width in Pixels
        public static final int MAX_HEIGHT = 720;               // Maximum Video Frame Height in Pixels

        public static final int DEFAULT_WIDTH = 864;            // Default Video Frame Width in Pixels
        public static final int DEFAULT_HEIGHT = 480;           // Default Video Frame Height in Pixels

        public static final String DEFAULT_MIME = "video/avc";  // Default MIME video format/codec
    }
    /** Default Group of Pictures (GOP) Length, defined in Video Frames */
    public static final long DEFAULT_GOP_LENGTH = 8L;
    
    /** Default video bitrate, in bits/second */
    public static final int DEFAULT_VIDEO_BITRATE = 700 * 1000; // bits per second
    
    /**
     * -1 marks a time or PTS as not set.
     */
    public static final long INVALID_TIME_US = -1;
    public static final long INVALID_PTS = -1;

    /** Duration of a single video frame at 60 fps, in microseconds */
    public static final long PERIOD_60_FPS_US = 16667L;
    /** Duration of a single video frame at 30 fps, in microseconds */
    public static final long PERIOD_30_FPS_US = 1000000L / 30L;

    /** Buffer threshold in microseconds for the Hawaii chipset. */
    public static final long PERIOD_HAWAII_BUFFER_THRESHOLD_US = 100000L;

    /**
     * 1000000 / 30 truncates to 33333 µs. Times a GOP of 8 frames, that gives 266664 µs.
     */
    public static final long PERIOD_30_FPS_DEFAULT_GOP_US = PERIOD_30_FPS_US * DEFAULT_GOP_LENGTH;

    public static enum TransportStreamPid {
        /**
         * Same PID as PRIMARY_VIDEO_PID and DUAL_STREAM_PRIMARY_VIDEO_PID.
         */
        DEFAULT_VIDEO(0x1011),
        DEFAULT_AUDIO(0x1100),
        DEFAULT_TELEMETRY(0x200),
        ;
        
        private int mPid;
        TransportStreamPid(final int pid) {
            mPid = pid;
        }
        
        public int pid() {
            return mPid;
        }

    }

    /** The Default Packet ID of the Primary Video Track */
    public static final int PRIMARY_VIDEO_PID = 0x1011;

    /** The DualStream Packet ID of the Primary Video Track */
    public static final int DUAL_STREAM_PRIMARY_VIDEO_PID = 0x1011;

    /** The DualStream Packet ID of the Secondary Video Track */
    public static final int DUAL_STREAM_SECONDARY_VIDEO_PID = 0x1021;

    /** The DualStream Packet ID of the Primary Audio Track */
    public static final int DUAL_STREAM_PRIMARY_AUDIO_PID = 0x1100;

    /** The DualStream Packet ID of the Secondary Audio Track */
    public static final int DUAL_STREAM_SECONDARY_AUDIO_PID = 0x1110;

    /**
     * Each 188-byte packet starts with the 0x47 sync byte. Seven packets make the 1316-byte LTP
     * payload.
     */
    public static final int MPEG2_TS_PACKET_SIZE = 188;
    public static final int MPEG2_TS_SYNC_BYTE = 0x47;
    
}
