package com.evvalor.utilities;

import android.app.Activity;
import android.view.View;

/**
 * Looks views up by id in an activity or under a parent view.
 */
public class ViewUtils2 {

    /** The view with the given id in the activity's content, or null. */
    public static View findActivityView(final Activity activity, final int id) {
        return activity.findViewById(id);
    }

    /** The view with the given id under parent (or parent itself), or null. */
    public static View findChildView(final View parent, final int id) {
        return parent.findViewById(id);
    }

    /**
     * Like findChildView, but a missing view is an error in the layout, so it throws.
     */
    public static View findRequiredChild(final View parent, final int id) {
        final View child = parent.findViewById(id);
        if (child == null) {
            throw new IllegalStateException("Required view missing: " + describeId(parent, id));
        }
        return child;
    }

    private static String describeId(final View parent, final int id) {
        try {
            return parent.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return Integer.toHexString(id);
        }
    }
}
