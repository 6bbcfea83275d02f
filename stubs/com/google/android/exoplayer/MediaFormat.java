/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer;

import java.util.Collections;
import java.util.List;

/** Describes the format of one track. */
public final class MediaFormat {

    public static final int NO_VALUE = -1;
    public static final long OFFSET_SAMPLE_RELATIVE = Long.MAX_VALUE;

    public final String trackId;
    public final String mimeType;
    public final int bitrate;
    public final int maxInputSize;
    public final long durationUs;
    public final int width;
    public final int height;
    public final List<byte[]> initializationData;

    /**
     * Unlike the library's MediaFormat, this stub does not override equals or hashCode, so two
     * formats with equal fields still compare unequal.
     */
    private MediaFormat(String trackId, String mimeType, int bitrate, int maxInputSize,
                        long durationUs, int width, int height, List<byte[]> initializationData) {
        this.trackId = trackId;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.maxInputSize = maxInputSize;
        this.durationUs = durationUs;
        this.width = width;
        this.height = height;
        this.initializationData = initializationData == null
                ? Collections.<byte[]>emptyList() : initializationData;
    }

    public static MediaFormat createVideoFormat(String trackId, String mimeType, int bitrate,
                                                int maxInputSize, long durationUs, int width,
                                                int height, List<byte[]> initializationData) {
        return new MediaFormat(trackId, mimeType, bitrate, maxInputSize, durationUs, width, height,
                initializationData);
    }

    @Override
    public String toString() {
        return "MediaFormat(" + trackId + ", " + mimeType + ", " + bitrate + ", " + maxInputSize
                + ", " + width + ", " + height + ", " + durationUs + ")";
    }
}
