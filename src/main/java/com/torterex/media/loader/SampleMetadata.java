package com.torterex.media.loader;

import com.torterex.media.container.h264.H264TrackParser;
import com.torterex.media.util.CopyDescriptor;

import java.nio.ByteBuffer;

/**
 * A class used to store H.264 elementary stream sample metadata.
 */
class SampleMetadata {

    /** Sync frame (I-Frame) flag. */
    public static final int SAMPLE_FLAG_SYNC = 1;
    private static final String TAG = SampleMetadata.class.getSimpleName();
    /** Minimum frame height for a sample to be flagged as a sync frame. */
    private static final int MIN_HEIGHT_UPDATE_THRESHOLD = 200;

    private long mPositionUs;
    private int mFlags;
    private int mWidth;
    private int mHeight;

    public SampleMetadata() {
    }

    /**
     * Reset the metadata.
     */

    public void reset() {
        // The position is kept; updatePosition overwrites it for the next sample.
        mFlags = 0;
        mWidth = 0;
        mHeight = 0;
    }

    /**
     * Initialize position metadata from a {@link CopyDescriptor}.
     *
     * @param desc A {@link CopyDescriptor}
     */
    public void updatePosition(final CopyDescriptor desc) {

        mPositionUs = desc.getPositionUs();
    }

    /**
     * Initialize and parse ES metadata from the specified {@link ByteBuffer}.
     *
     * @param src             A {@link ByteBuffer} with source ES data.
     * @param h264TrackParser A {@link H264TrackParser} to parse the ES data with.
     */

    public void updateEsMetadata(final ByteBuffer src, final H264TrackParser h264TrackParser) {
        // One parser is shared by all samples of an extractor, and width and height are read
        // straight after this parse.
        h264TrackParser.parse(src);
        mWidth = h264TrackParser.getWidth();
        mHeight = h264TrackParser.getHeight();
        // Only samples taller than 200 lines get the sync flag. For example, height 1080 sets it
        // and height 0 does not. The flag is OR-ed in and stays until reset().
        if (mHeight > MIN_HEIGHT_UPDATE_THRESHOLD)
            mFlags |= SAMPLE_FLAG_SYNC;
    }

    /**
     * @return The sample position.
     */

    public long getPositionUs() {
        return mPositionUs;
    }

    /**
     * @return The sample flags.
     */

    public int getFlags() {
        return mFlags;
    }

    /**
     * @return True if this sample is a sync frame.
     */

    public boolean isSyncFrame() {
        // True when the sync bit is set, whatever other flags are present.
        return (mFlags & SAMPLE_FLAG_SYNC) > 0;
    }

    /**
     * @return Frame width, or zero if unknown.
     */

    public int getWidth() {
        return mWidth;
    }

    /**
     * @return Frame height, or zero if unknown.
     */

    public int getHeight() {
        return mHeight;
    }

    /**
     * @return String description.
     */
    @Override

    public String toString() {
        return TAG + "(" + mPositionUs + "," + mFlags + "," + mWidth + "," + mHeight + ")";
    }
}
