/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer.util;

/** MIME types. */
public final class MimeTypes {
    public static final String VIDEO_H264 = "video/avc";
    public static final String VIDEO_MP4 = "video/mp4";
    public static final String AUDIO_AAC = "audio/mp4a-latm";

    private MimeTypes() {
    }
}
