/*
 * Two-way callback that reports either playback readiness or an error; EMPTY ignores both.
 */
package com.torterex.media.player.contract;

public interface OnPlaybackReadyListener {

    void onPlaybackReady();
    void onError();

    OnPlaybackReadyListener EMPTY = new OnPlaybackReadyListener() {
        @Override
        public void onPlaybackReady() {

        }

        @Override
        public void onError() {

        }
    };
}
