/*
 * Minimal start and stop contract shared by the playback and transport-stream streamers, with a
 * no-op EMPTY instance.
 */
package com.torterex.wsdk.streaming;

import android.util.Log;

public interface IStreamer {
    /**
     * Logs a warning on start and stop and does nothing else.
     */
    IStreamer EMPTY = new IStreamer() {
        private String TAG = IStreamer.class.getSimpleName();

        @Override
        public void start(StreamConfiguration configuration) {
            Log.w(TAG, "EMPTY start");
        }

        @Override
        public void stop() {
            Log.w(TAG, "EMPTY stop");
        }
    };
    void start(StreamConfiguration configuration);

    void stop();
}
