package com.evvalor.utilities;

import android.view.View;

/**
 * A run() class that can be used to set a {@link View} visibility via {@link android.os.Handler#post(Runnable)}.
 */
public class VisibilityRunnable implements Runnable {
    private final View view;
    private final int visibility;

    public VisibilityRunnable(final View view, final int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        // This must run on the view's UI thread, for example posted through its Handler.
        this.view.setVisibility(this.visibility);
    }
}
