/*
 * Pairs a View with its rendering Surface and reports surface readiness through a status listener.
 */
package com.torterex.media.view;

import android.view.Surface;
import android.view.View;

public interface IViewSurface {
    public View getView();

    public Surface getSurface();

    public void setSurfaceListener(OnSurfaceStatusChangedListener listener);

    public boolean isSurfaceReady();

}
