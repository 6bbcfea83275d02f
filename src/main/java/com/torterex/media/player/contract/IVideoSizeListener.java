/*
 * Listener contract for video size changes, passing width, height, pending rotation in degrees and
 * pixel aspect ratio; EMPTY ignores every notification.
 */
package com.torterex.media.player.contract;

/**
 * Receive notifications when the video size changes.
 */
public interface IVideoSizeListener {
    void onVideoSizeChanged(int width, int height, int pendingRotationDegrees, float pixelToaspectRatio);

    IVideoSizeListener EMPTY = new IVideoSizeListener() {
        @Override
        public void onVideoSizeChanged(final int width, final int height, final int pendingRotationDegrees, final float pixelToaspectRatio) { }
    };
}
