package com.evvalor.android.playback;

/**
 * Interface for listening to events in the Playback renderer.
 */
public interface PlaybackListener {
    /**
     * Notification of an error creating our GL and decode environment.
     * @param t  error causing the subsystems to not load.
     */
    public void onError(Throwable t);

    /**
     * Started playing.
     */
    public void onStart();

    /**
     * Stopping play.
     */
    public void onStop();

    /**
     * Change play rate.
     */
    public void onRateChanged(double newRate);

    /**
     * Moved a track's position.
     * @param track  Track of the item moved
     * @param position  new position of the track.
     */
    public void onSeek(int track, int position);

    /**
     * Called with the PlaybackRenderer once its tracks are initialized.
     */
    public void attach(PlaybackRenderer renderer);

    /**
     * When our object gets shutdown, notification.
     */
    public void onRelease();

    /**
     * Notify listeners that the dimensions have changed.
     */
    public void onSizeChanged(int width, int height);
}
