package com.evvalor.utilities;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Utility methods for converting to Rect or RectF
 * <p>
 * import com.evvalor.utilities.RectUtils;
 */
public class RectUtils {

    /**
     * Given an absolute Rect and the Dimensions of its environment,
     * return a RectF populated with values between 0 and 1.
     */
    public static RectF toNormalizedRectF(final Rect r, final int envX, final int envY) {
        // Each edge is divided by the environment size. For example, left 50 in an envX of 200
        // gives 0.25. An envX or envY of zero yields Infinity or NaN.
        return new RectF(r.left / (float)envX, r.top / (float)envY, r.right / (float)envX, r.bottom / (float)envY);
    }

    /**
     * Copy r2 into r1 by setting r1's fields to r2's value
     */
    public static void copyRect(final Rect r1, final Rect r2) {
        // Only r1 is changed; r2 keeps its values.
        r1.left = r2.left;
        r1.right = r2.right;
        r1.top = r2.top;
        r1.bottom = r2.bottom;
    }

    /**
     * Returns a new RectF centered on the specified x and y.
     * <br>
     * Width and height may be positive or negative.
     */
    public static RectF centeredRectF(final double x, final double y, final double width, final double height) {
        // Example: x 10 and width 4 give left 8 and right 12. A width of -4 gives left 12 and
        // right 8.
        final double left = x - (width / 2.0d);
        final double top = y - (height / 2.0d);
        return new RectF((float)left, (float)top, (float)(left + width), (float)(top + height));
    }

    public static RectF createRectF(final double left, final double top, final double right, final double bottom) {
        // The narrowing to float can drop precision from the doubles.
        return new RectF((float)left, (float)top, (float)right, (float)bottom);
    }
}
