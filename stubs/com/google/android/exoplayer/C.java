/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer;

import android.media.MediaExtractor;

/** Constants. */
public final class C {
    public static final long UNKNOWN_TIME_US = -1L;
    public static final int SAMPLE_FLAG_SYNC = MediaExtractor.SAMPLE_FLAG_SYNC;
    public static final int SAMPLE_FLAG_DECODE_ONLY = 0x8000000;

    private C() {
    }
}
