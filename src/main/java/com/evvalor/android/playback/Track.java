package com.evvalor.android.playback;

import rx.subjects.BehaviorSubject;

/**
 * Track is a common base class representing a single track which can be positioned, seeked
 * and released. It publishes its current position.
 */
public abstract class Track {
    /**
     * Starts at 0. New subscribers get the latest position at once.
     */
    protected final BehaviorSubject<Integer> positionSubject = BehaviorSubject.create(0);

    public BehaviorSubject<Integer> getPositionSubject() {
        return positionSubject;
    }

    protected void publishPosition(int pos) {
        positionSubject.onNext(pos);
    }

    public abstract int getWidth();
    public abstract int getHeight();
    public abstract int getDuration();
    public abstract void setPosition(int frame);
    public abstract boolean seek(int frame);
    public abstract void release();
    public abstract long getTimestamp();
    /**
     * Subclasses without rotation metadata report 0. MediaCodecTrack overrides this.
     */
    @Deprecated public int getRotation() {
        return 0;
    }
}
