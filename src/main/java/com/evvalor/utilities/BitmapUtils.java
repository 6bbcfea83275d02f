package com.evvalor.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.TextureView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * The EXIF data of an image file that the app reads; an unreadable file gives no rotation.
     */
    public static ExifData readExifData(String imagePath) {
        int orientation = android.media.ExifInterface.ORIENTATION_NORMAL;
        try {
            orientation = new android.media.ExifInterface(imagePath).getAttributeInt(
                    android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL);
        } catch (java.io.IOException e) {
            DebugLogger.logErrorWithThrowable(BitmapUtils.class, e, "Failed to read EXIF data of %s", imagePath);
        }
        return new ExifData(orientation);
    }

    /**
     * An image's EXIF orientation.
     */
    public static class ExifData {
        private final int orientation;

        public ExifData(int orientation) {
            this.orientation = orientation;
        }

        /**
         * Degrees clockwise that the image must be turned to stand upright: 0, 90, 180 or 270.
         */
        public float getRotation() {
            switch (orientation) {
                case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }
    }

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

    /**
     * The largest centred circle of the bitmap, on a transparent square; the source is recycled
     * when asked.
     */
    public static Bitmap cropToCircle(Bitmap source, boolean recycleSource) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix offset = new android.graphics.Matrix();
        offset.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(offset);
        paint.setShader(shader);
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (recycleSource && source != result) {
            source.recycle();
        }
        return result;
    }

    /**
     * A new bitmap of the size, all transparent.
     */
    public static Bitmap createBlankBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    /**
     * Writes the bitmap to the file, as PNG when its name ends with ".png" and as JPEG otherwise;
     * false when it could not be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                                       ? Bitmap.CompressFormat.PNG
                                       : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            DebugLogger.logErrorWithThrowable(BitmapUtils.class, e, "Failed saving %s", path);
            return false;
        } finally {
            Checks.closeQuietly(out);
        }
    }
}
