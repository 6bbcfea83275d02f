/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer.extractor;

import com.google.android.exoplayer.MediaFormat;

/**
 * Pulls the tracks and samples out of a container. This stand-in hands the extractor the whole
 * stream at once, and reads the sample table back by track.
 */
public interface Extractor {

    /** Whether the data looks like this extractor's container. */
    boolean sniff(byte[] data);

    /** Parses the container's tracks and sample tables. */
    void read(byte[] data) throws java.io.IOException;

    int getTrackCount();

    MediaFormat getFormat(int track);

    int getSampleCount(int track);

    long getSampleOffset(int track, int sample);

    int getSampleSize(int track, int sample);

    long getSampleTimeUs(int track, int sample);

    int getSampleFlags(int track, int sample);
}
