/*
 * Callbacks for when a Surface becomes usable, with its size, or is destroyed.
 */
package com.torterex.media.view;

import android.view.Surface;

public interface OnSurfaceStatusChangedListener {

    public void onSurfaceReady(Surface surface, int width, int height);

    public void onSurfaceDestroyed();
}
