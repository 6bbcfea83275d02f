/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer.upstream;

/** Estimates the bandwidth from the transfers it is told of. */
public interface BandwidthMeter extends TransferListener {
    long NO_ESTIMATE = -1;

    long getBitrateEstimate();
}
