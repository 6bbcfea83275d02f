/*
 * Finds the Activity behind a Context by unwrapping ContextWrapper layers, and uses it to report
 * whether that activity is finishing or changing orientation; both checks answer false when no
 * Activity is found.
 */
package com.torterex.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;

public class GPActivityUtil {

    public static boolean isActivityFinishing(Context context) {
        Activity activity = getActivity(context);
        return activity != null && activity.isFinishing();
    }

    public static boolean isActivityRotating(Context context) {
        // true while the activity is being recreated for an orientation change
        Activity activity = GPActivityUtil.getActivity(context);
        // Masks the pending configuration changes with CONFIG_ORIENTATION, so other kinds of
        // change alone do not count.
        return activity != null
                && (activity.getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) != 0;
    }

    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
