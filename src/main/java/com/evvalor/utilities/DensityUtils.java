/*
 * Converts density-independent pixels to physical pixels, using the display metrics of the
 * context's resources.
 */
package com.evvalor.utilities;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    public static float dpToPx(Context context, float dp) {
        // The result is dp times the display density, so 16dp at density 2.0 gives 32.0 pixels,
        // unrounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
