package com.evvalor.utilities;

import android.view.View;
import android.widget.TextView;

/**
 * Performs GUI operations on {@linkplain View Views}
 */
public class ViewUtils {
    /**
     * Convenience method for setting the text of {@link TextView TextViews}, avoiding instance-of checks
     */
    public static void setTextIfPresent(final View view, final String text) {
        // safeCast gives null for a null view or a non-TextView, so nothing is set. A mismatch is
        // also logged as an error.
        final TextView textView = CastUtils.safeCast(TextView.class, view); // Ignore null View
        if (null != textView) {
            textView.setText(text);
        }
    }

}
