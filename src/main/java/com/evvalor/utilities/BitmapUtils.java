package com.evvalor.utilities;

import android.graphics.Bitmap;
import android.view.TextureView;

public class BitmapUtils {

    /**
     * A copy of what the TextureView shows now, at its size; null when it has nothing to show.
     */
    public static Bitmap getTextureBitmap(TextureView textureView) {
        return textureView == null || !textureView.isAvailable() ? null : textureView.getBitmap();
    }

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
