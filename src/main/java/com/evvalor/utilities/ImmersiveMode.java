/*
 * Switches an activity's window into or out of full-screen immersive mode through decor-view
 * system UI flags, on KitKat and later only. The activity is held weakly, so this object does not
 * keep a finished activity alive. On construction it saves the window's current flags for disable
 * to restore. It also installs a listener that re-enables the mode when the system bars reappear
 * while immersive is on, then forwards the change to the activity if the activity listens too.
 */
package com.evvalor.utilities;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import java.lang.ref.WeakReference;

public class ImmersiveMode {

    private final WeakReference<Activity> activityRef;
    private final int immersiveFlags;

    private boolean immersive = false;

    /**
     * Stays -1 below KitKat, where enable and disable return before using it.
     */
    private int originalVisibility = -1;
    private VisibilityListener listener;

    public ImmersiveMode(Activity activity) {
        this(activity, true);
    }

    public ImmersiveMode(Activity activity, boolean sticky) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.immersiveFlags = sticky
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                : View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;

        // On KitKat and later the activity must be non-null here, since it is used directly rather
        // than through the weak reference.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            listener = new VisibilityListener();
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(listener);
            originalVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        }
    }

    public void reapply() {
        // Sends the flags again only if enable was called more recently than disable, restoring
        // the mode after the system has cleared it.
        if(immersive) enable();
    }
    
    public void enable() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;

        immersive = true;
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(immersiveFlags);
        }
    }

    public void disable() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;

        immersive = false;
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(originalVisibility);
        }
    }

    public class VisibilityListener implements View.OnSystemUiVisibilityChangeListener {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // A cleared SYSTEM_UI_FLAG_FULLSCREEN means the system showed the bars again.
            // Re-enabling hides them while immersive mode is still wanted.
            if(immersive && ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)) {
                enable();
            }
            if (ImmersiveMode.this.activityRef != null) {
                Activity activity = ImmersiveMode.this.activityRef.get();
                if(activity != null && activity instanceof View.OnSystemUiVisibilityChangeListener) {
                    ((View.OnSystemUiVisibilityChangeListener)activity).onSystemUiVisibilityChange(visibility);
                }
            }

        }
    }
}
