package com.evvalor.android.playback;

/**
 * Handed by the host of a playback screen to the player it creates, so the player can report
 * back to it.
 */
public interface PlaybackCallback {
}
