package com.image.blur;

import android.graphics.Bitmap;

/**
 * Stand-in for the image blur library (com.image.blur, not served by Maven Central): the one call
 * the app makes, blur(bitmap, radius), done as a plain box blur in Java.
 */
public class BlurUtils {
    /**
     * A blurred copy of the bitmap (the input is left as it is); null when the radius is less than
     * 1 or the bitmap is null.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        if (source == null || radius < 1) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] horizontal = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                horizontal[y * width + x] = average(pixels, y * width, 1, x, width, radius);
            }
        }
        int[] result = new int[pixels.length];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                result[y * width + x] = average(horizontal, x, width, y, height, radius);
            }
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(result, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * The mean colour of the pixels within radius of index i along one line of the image.
     */
    private static int average(int[] pixels, int start, int step, int i, int length, int radius) {
        int a = 0, r = 0, g = 0, b = 0, count = 0;
        for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
            int p = pixels[start + k * step];
            a += p >>> 24;
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
            count++;
        }
        return ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
    }
}
