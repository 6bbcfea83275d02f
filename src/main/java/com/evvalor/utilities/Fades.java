/*
 * Fades views in or out with ViewPropertyAnimator, using one shared static duration. A per-view
 * tag under Resources2.Ids.fade_out records the direction last started. Asking a view to fade the
 * way it is already going is therefore skipped rather than restarting its animation. clearTags
 * forgets that state, so the next fade in either direction runs.
 */
package com.evvalor.utilities;

import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.Collection;

public class Fades {
	public static int defaultDuration = 150;
	/**
	 * Used by every fade started after setDuration is called. It starts at defaultDuration, 150
	 * milliseconds.
	 */
	private static int duration = defaultDuration;

	public static void setDuration(int duration) {
		Fades.duration = duration;
	}

	public static ViewPropertyAnimator fadeOut(View... views) {
		ViewPropertyAnimator lastAnimation = null;
		for (View view : views) {
			if (view != null) {
				Boolean isFadingOut = (Boolean) view.getTag(Resources2.Ids.fade_out);
                // A null tag means the view was never faded or was cleared, so it fades out. A
                // TRUE tag means a fade-out was already started, so the view is skipped.
                if(isFadingOut == null || isFadingOut == Boolean.FALSE) {
                    view.setTag(Resources2.Ids.fade_out, true);
					// Cancelling first stops a running fade-in, so the end action that fade-in was
					// given does not run after this fade-out begins.
					view.animate().cancel();
	                lastAnimation = view.animate()
	            						 .alpha(0)
	            						 .setDuration(duration)
                    					 .withEndAction(new VisibilityRunnable(view, View.INVISIBLE));
				}
			}
		}
        // Only the animator of the last view actually started is returned. It is null if every
        // view was null or already fading out.
        return lastAnimation;
	}

	public static void fadeOut(Collection<? extends View> views) {
		for (View v : views) {
			fadeOut(v);
		}
	}

	public static ViewPropertyAnimator fadeIn(View... views) {
		ViewPropertyAnimator lastAnimation = null;
		for (View view : views) {
			if (view != null) {
				Boolean isFadingOut = (Boolean) view.getTag(Resources2.Ids.fade_out);
                if(isFadingOut == null || isFadingOut == Boolean.TRUE){
                    view.setTag(Resources2.Ids.fade_out, false);
					view.animate().cancel();
	                // Both the start and end actions are built with View.VISIBLE. Alpha then rises
	                // to 1 over the shared duration.
	                lastAnimation = view.animate()
	                					 .alpha(1.0f)
	            						 .setDuration(duration)
	                                     .withEndAction(new VisibilityRunnable(view, View.VISIBLE))
	                                     .withStartAction(new VisibilityRunnable(view, View.VISIBLE));
            	}
			}
		}
        return lastAnimation;
	}

    public static void clearTags(View... views) {
        for(View v : views) {
            if(v != null) {
                v.setTag(Resources2.Ids.fade_out, null);
            }
        }
    }

	public static void fadeIn(Collection<? extends View> views) {
		for (View v : views) {
			fadeIn(v);
		}
	}

	public static void fade(boolean shouldFadeIn, View... views) {
		if (shouldFadeIn) {
			fadeIn(views);
		} else {
			fadeOut(views);
		}
	}
}
