/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer;

import java.io.IOException;

/** A source of media samples. */
public interface SampleSource {

    int END_OF_STREAM = -1;
    int NOTHING_READ = -2;
    int SAMPLE_READ = -3;
    int FORMAT_READ = -4;
    long NO_DISCONTINUITY = Long.MIN_VALUE;

    /** Registers a reader of the source. */
    SampleSourceReader register();

    /** Reads the tracks of a SampleSource. */
    interface SampleSourceReader {

        void maybeThrowError() throws IOException;

        boolean prepare(long positionUs);

        int getTrackCount();

        MediaFormat getFormat(int track);

        void enable(int track, long positionUs);

        boolean continueBuffering(int track, long positionUs);

        long readDiscontinuity(int track);

        int readData(int track, long positionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder);

        void seekToUs(long positionUs);

        long getBufferedPositionUs();

        void disable(int track);

        void release();
    }
}
