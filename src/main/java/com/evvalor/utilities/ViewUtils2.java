/*
 * Finds views and sets their visibility, click listeners, text and padding, with null-tolerant
 * helpers. The child setters pass findChildView's result into the plain setters, so a null parent
 * and a missing id both end as no-ops. The required finders throw instead. The padding helpers
 * convert dp to pixels with the view's display metrics.
 */
package com.evvalor.utilities;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Finds views and sets their state; the setters do nothing for a view that is not there.
 */
public class ViewUtils2 {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildView(View parent, int id) {
        // The cast is unchecked, so a view of another type than the caller expects fails only
        // where the result is used, with a ClassCastException.
        return parent == null ? null : (T) parent.findViewById(id);
    }

    /**
     * Like findChildView, but a missing view is an error.
     */
    public static <T extends View> T findRequiredChild(View parent, int id) {
        T view = findChildView(parent, id);
        if (view == null) {
            // The message names the id by its resource entry name rather than its number.
            throw new IllegalStateException("Missing view " + parent.getResources().getResourceEntryName(id));
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findActivityView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    public static <T extends View> T findRequiredView(Activity activity, int id) {
        // Searches the whole window from its decor view, so a missing view throws just as in
        // findRequiredChild.
        return findRequiredChild(activity.getWindow().getDecorView(), id);
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setChildVisibility(View parent, int id, int visibility) {
        setViewVisibility(findChildView(parent, id), visibility);
    }

    public static int getChildVisibility(View parent, int id, int defaultVisibility) {
        View child = findChildView(parent, id);
        // With no child found, the caller's default is returned instead, for example GONE.
        return child == null ? defaultVisibility : child.getVisibility();
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setChildOnClickListener(View parent, int id, View.OnClickListener listener) {
        setOnClickListener(findChildView(parent, id), listener);
    }

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setChildText(View parent, int id, CharSequence text) {
        setText(findChildView(parent, id), text);
    }

    public static void setPaddingDp(View view, int dp) {
        // One pixel value is used for all four sides.
        int px = dpToPx(view, dp);
        view.setPadding(px, px, px, px);
    }

    public static void setPaddingLeftDp(View view, int dp) {
        // Only the left side changes; the other three sides keep their current pixel values.
        view.setPadding(dpToPx(view, dp), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setPaddingRightDp(View view, int dp) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), dpToPx(view, dp), view.getPaddingBottom());
    }

    /**
     * Moves the view up or down by delta, keeping it between -offset and 0. True while it could
     * still move.
     */
    public static boolean slideTranslationY(View view, float delta, float offset) {
        // Clamps the moved position into -offset to 0. With offset 100 and the view at 0, delta
        // -30 gives -30 and delta +30 gives 0.
        float target = Math.max(-offset, Math.min(0, view.getTranslationY() + delta));
        view.setTranslationY(target);
        // False once the view sits at either end, so a caller can tell a bound was reached; with
        // offset 0 this is always false.
        return target > -offset && target < 0;
    }

    private static int dpToPx(View view, int dp) {
        // The result is truncated: 10 dp at density 2.625 is 26.25, which becomes 26 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, view.getResources().getDisplayMetrics());
    }
}
