/*
 * Interface for handing a Surface to a receiver; EMPTY ignores any surface it gets.
 */
package com.torterex.media.view;

import android.view.Surface;

public interface ISurfaceReceiver {
    public void setSurface(Surface surface);

    public static final ISurfaceReceiver EMPTY = new ISurfaceReceiver() {
        @Override
        public void setSurface(Surface surface) {
        }
    };
}
