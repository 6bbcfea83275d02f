/*
 * Shows toasts built from plain text, a format string with arguments or a string resource, at long
 * or short duration; showLongOnUiThread posts a long resource toast to the activity's UI thread.
 */
package com.evvalor.utilities;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Suite of methods to simplify {@link Toast}ing
 * <p>
 * import com.evvalor.utilities.ToastUtils
 */
public class ToastUtils {

    public static void showNothing(final Context context, final String format, final Object... args) {

    }

    public static void showLongFormatted(final Context context, final String format, final Object... args) {
        // String.format uses the default locale, and a format that doesn't match args throws
        // before any toast is made.
        Toast.makeText(context, String.format(format, args), Toast.LENGTH_LONG).show();
    }

    public static void showLongResource(final Context context, final int resourceId) {
        Toast.makeText(context, context.getString(resourceId), Toast.LENGTH_LONG).show();
    }

    public static void showLong(final Context context, final String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShort(final Context context, final CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showShortFormatted(final Context context, final String format, final Object... args) {
        Toast.makeText(context, String.format(format, args), Toast.LENGTH_SHORT).show();
    }

    public static void showShortResource(final Context context, final int resourceId) {
        Toast.makeText(context, context.getString(resourceId), Toast.LENGTH_SHORT).show();
    }

    public static void showLongOnUiThread(final Activity activity, final int resourceId) {
        // Runs at once when already on the UI thread and is queued there otherwise, so it can be
        // called from a background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showLongResource(activity, resourceId);
            }
        });
    }
}
