/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer.extractor.mp4;

import com.google.android.exoplayer.MediaFormat;

/** One track of an MP4 file. */
public final class Track {

    public static final int TYPE_vide = 0x76696465;
    public static final int TYPE_soun = 0x736f756e;

    public final int id;
    public final int type;
    public final long timescale;
    public final long durationUs;
    public final MediaFormat mediaFormat;

    public Track(int id, int type, long timescale, long durationUs, MediaFormat mediaFormat) {
        this.id = id;
        this.type = type;
        this.timescale = timescale;
        this.durationUs = durationUs;
        this.mediaFormat = mediaFormat;
    }
}
