package com.torterex.media.player;

import java.nio.ByteBuffer;

/**
 * Callback for custom buffering of video frame.
 */
public interface IBufferListener {
    /**
     * An empty callback
     */
    IBufferListener EMPTY = new IBufferListener() {
        // A no-op listener for callers that need one but ignore frames, instead of passing null.
        @Override
        public void onBuffer(ByteBuffer buffer) {
            // No-op
        }
    };

    /**
     * Called when this video frame is availibale to read
     * @param buffer The buffer with the frame
     */
    void onBuffer(java.nio.ByteBuffer buffer);
}
