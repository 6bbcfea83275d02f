package com.evvalor.utilities;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * Recycles each bitmap that is there and not recycled yet.
     */
    public static void recycleAll(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
