/*
 * Streamer that hands transport-stream buffers to a listener, with a no-op EMPTY instance.
 */
package com.torterex.wsdk.streaming;

import android.util.Log;

import com.torterex.media.player.IBufferListener;

public interface ITsStreamer extends IStreamer {
    /**
     * start and stop log a warning, and setTsBufferListener drops the listener it is given.
     */
    ITsStreamer EMPTY = new ITsStreamer() {
        private final String TAG = ITsStreamer.class.getSimpleName();

        @Override
        public void start(StreamConfiguration configuration) {
            Log.w(TAG, "EMPTY start");
        }

        @Override
        public void stop() {
            Log.w(TAG, "EMPTY stop");
        }

        @Override
        public void setTsBufferListener(IBufferListener listener) {

        }
    };
    /**
     * Sets the listener that receives the transport-stream buffers.
     */
    void setTsBufferListener(IBufferListener streamingTsListener);
}
