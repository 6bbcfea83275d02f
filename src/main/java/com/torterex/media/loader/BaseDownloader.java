package com.torterex.media.loader;

import com.torterex.media.player.contract.IDownloader;
import com.torterex.media.player.contract.OnPlaybackReadyListener;

/**
 * Base of the downloaders that fill segments for the player. The listener is told once per
 * start, on the first fill that got data, that playback can begin.
 */
public abstract class BaseDownloader implements IDownloader {

    /** Port of the camera's HTTP server that serves the HLS playlist and segments. */
    protected static final int HLS_PORT = 8080;

    private final OnPlaybackReadyListener mPlaybackReadyListener;
    private volatile boolean mStarted;
    private volatile boolean mPlaybackReadyNotified;

    protected BaseDownloader(OnPlaybackReadyListener listener) {
        mPlaybackReadyListener = listener == null ? OnPlaybackReadyListener.EMPTY : listener;
    }

    @Override
    public void start() {
        mPlaybackReadyNotified = false;
        mStarted = true;
    }

    @Override
    public void stop() {
        mStarted = false;
    }

    protected boolean isStarted() {
        return mStarted;
    }

    /**
     * Tells the listener that data has arrived; only the first call after start() reaches it.
     */
    protected void notifyPlaybackReady() {
        if (!mPlaybackReadyNotified) {
            mPlaybackReadyNotified = true;
            mPlaybackReadyListener.onPlaybackReady();
        }
    }

    /** Tells the listener that downloading failed. */
    protected void notifyError() {
        mPlaybackReadyListener.onError();
    }
}
