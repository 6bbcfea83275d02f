/*
 * Callback contract for video decoder events. It reports a failed initialization with its cause
 * and decoder name, and a successful one with a timestamp and a duration in milliseconds. It also
 * reports the first draw to a surface and batches of dropped frames with the elapsed time. EMPTY
 * does nothing for each of them.
 */
package com.torterex.media.player.contract;

import android.view.Surface;

public interface IVideoStatusListener {

    void onDecoderInitializationError(Throwable throwable, String message, String decoderName, String reason);

    void onDecoderInitialized(String decoderName, long initializedTimestampMs, long durationMs);

    void onDrawnToSurface(Surface surface);

    void onDroppedFrames(int count, long elapsedMs);

    IVideoStatusListener EMPTY = new IVideoStatusListener() {
        @Override
        public void onDecoderInitializationError(final Throwable throwable, final String message, final String decoderName, final String reason) { }

        @Override
        public void onDecoderInitialized(final String decoderName, final long initializedTimestampMs, final long durationMs) { }

        @Override
        public void onDrawnToSurface(final Surface surface) { }

        @Override
        public void onDroppedFrames(final int count, final long elapsedMs) { }
    };
}
