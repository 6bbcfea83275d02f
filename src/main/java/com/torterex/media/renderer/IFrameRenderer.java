package com.torterex.media.renderer;

/**
 * Frame renderer.
 */
public interface IFrameRenderer {

    /**
     * Prepare a frame for rendering at the given time.
     * @param timeUs the timestamp in micro second.
     */
    void prepareFrame(long timeUs) throws InterruptedException;

    /**
     * Set a frame listener to receive callbacks from the renderer.
     */
    void setFrameListener(FrameListener listener);

    /**
     * Receives a callback once the frame renderer has finished a prepared frame.
     */
    interface FrameListener {
        void onFrameDone(long timeUs);

        /**
         * Null object; frame completions are ignored.
         */
        FrameListener EMPTY = new FrameListener() {
            @Override
            public void onFrameDone(long timeUs) {
            }
        };
    }
}
