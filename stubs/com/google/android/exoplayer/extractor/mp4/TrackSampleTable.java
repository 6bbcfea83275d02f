/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer.extractor.mp4;

/** The samples of one MP4 track: where each is, how big, when, and its flags. */
final class TrackSampleTable {

    public final int sampleCount;
    public final long[] offsets;
    public final int[] sizes;
    public final int maximumSize;
    public final long[] timestampsUs;
    public final int[] flags;

    TrackSampleTable(long[] offsets, int[] sizes, int maximumSize, long[] timestampsUs, int[] flags) {
        this.sampleCount = sizes.length;
        this.offsets = offsets;
        this.sizes = sizes;
        this.maximumSize = maximumSize;
        this.timestampsUs = timestampsUs;
        this.flags = flags;
    }
}
