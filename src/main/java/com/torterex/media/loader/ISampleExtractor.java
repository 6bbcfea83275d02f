package com.torterex.media.loader;

import com.torterex.media.util.CopyDescriptor;

/**
 * Assembles elementary stream samples from demuxed payload pieces.
 */
public interface ISampleExtractor {

    /**
     * Takes one payload piece.
     *
     * @return true when this piece completed a sample and queued it
     */
    boolean write(CopyDescriptor desc);

    /** Completed samples queued for reading. */
    int getSampleCount();

    /** How many samples can be held. */
    int getSampleCapacity();

    /** Position of the oldest queued sample, -1 when none. */
    long getEarliestPositionUs();

    /** Position of the newest completed sample, -1 when none. */
    long getLatestPositionUs();
}
