/*
 * Tests how AspectRatioSizer picks a size that keeps a width-to-height ratio within Android
 * measure specs.
 */
package com.evvalor.widget;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioSizerTest {

    /**
     * Builds a sizer for one ratio, measures it with the given specs and returns the measured
     * width and height.
     */
    private static int[] measure(double ratio, int widthSpec, int heightSpec) {
        AspectRatioSizer sizer = new AspectRatioSizer(ratio);
        sizer.measure(widthSpec, heightSpec);
        return new int[]{sizer.getMeasuredWidth(), sizer.getMeasuredHeight()};
    }

    @Test
    public void fitsTheRatioInsideTheLimits() {
        // Sizes round to nearest: 1000 × 9/16 = 562.5 becomes 563, and 500 × 16/9 ≈ 888.9 becomes
        // 889.
        int atMost1000 = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
        // 16:9 in a square fills the width; in a wide, low box it fills the height.
        assertArrayEquals(new int[]{1000, 563}, measure(16 / 9.0, atMost1000, atMost1000));
        assertArrayEquals(new int[]{889, 500}, measure(16 / 9.0, atMost1000, MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST)));
        // An exact side stays; the other follows the ratio.
        assertArrayEquals(new int[]{1080, 1920}, measure(9 / 16.0,
                MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)));
    }

    /**
     * Compares the two sizes as "WxH" text, so a failure prints both sizes in a readable form.
     */
    private static void assertArrayEquals(int[] expected, int[] actual) {
        assertEquals(expected[0] + "x" + expected[1], actual[0] + "x" + actual[1]);
    }
}
