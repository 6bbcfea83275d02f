/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer;

/** Holds a MediaFormat read from a SampleSource. */
public final class MediaFormatHolder {
    public MediaFormat format;
}
