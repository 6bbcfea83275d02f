package com.evvalor.android.playback;

/**
 * A Track that knows the times of its first and last frames, in milliseconds.
 */
public abstract class BaseTrack extends Track {
    public abstract int getFirstFrame();
    public abstract int getLastFrame();
}
