package com.torterex.media.player.contract;

import android.view.Surface;

import com.torterex.common.Log;

public interface IStreamer {

    /**
     * Null object for when no streamer exists yet; pause, resume and teardown are silent.
     */
    IStreamer EMPTY = new IStreamer() {
        @Override
        public void setSurface(int stream, Surface surface) {
            // Warns because the surface handed in here is discarded and nothing will render into
            // it.
            Log.w("IStreamer", "setSurface on EMPTY delegate");
        }

        @Override
        public void pause(String reason) {
        }

        @Override
        public void resume(String reason) {
        }

        @Override
        public void teardown() {
        }
    };

    /**
     * Index of the primary surface, matching 0 in setSurface.
     */
    int DEFAULT_PRIMARY_SURFACE_IDX = 0;

    /**
     * Set the surface.
     * @param streamIndex 0 for primary surface, 1 for secondary and so on
     * @param surface the surface to render into
     */
    void setSurface(int streamIndex, Surface surface);

    void pause(String reason);

    void resume(String reason);

    void teardown();
}
