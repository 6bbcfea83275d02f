/*
 * Callback that receives a decoded frame as a Bitmap, with its buffer size, pixel config and
 * presentation time in microseconds.
 */
package com.torterex.media;

import android.graphics.Bitmap;

public interface IBitmapObserver {
    public void processBitmap(
            Bitmap bitmap,
            int bufferWidth,
            int bufferHeight, Bitmap.Config config,
            long presentationTimeUs);

    /**
     * Observer that does nothing, for use where a non-null observer is needed.
     */
    public static final IBitmapObserver EMPTY = new IBitmapObserver() {
        @Override
        public void processBitmap(
                Bitmap bitmap,
                int bufferWidth,
                int bufferHeight,
                Bitmap.Config config,
                long presentationTimeUs) {
        }
    };
}
