package com.evvalor.android.video;

import android.widget.MediaController;

/**
 * A player that a MediaController can drive, and that knows its video's size.
 */
public interface VideoPlayer extends MediaController.MediaPlayerControl {

    int getVideoWidth();

    int getVideoHeight();

    /** Frees the decoder; the player can't be used afterwards. */
    void release();
}
