/*
 * Compresses a bitmap into a file in the chosen format and quality and returns the file's URI.
 */
package com.torterex.media;

import android.graphics.Bitmap;
import android.net.Uri;

import com.torterex.common.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    private static final String TAG = ImageUtil.class.getSimpleName();

    public static Uri writeToDisk(Bitmap bitmap, ImageOutputFormat outputFormat, int outputQuality, File imageFile) throws IOException {
        FileOutputStream fos = null;
        try {
            Bitmap.CompressFormat compressFormat = outputFormat.getBitmapFormat();
            // Formats without a compress format, such as BMP, fail before the file is opened, so
            // no file is created.
            if (compressFormat == null)
                throw new IOException("raw bitmap output not currently supported");

            // false truncates an existing file instead of appending.
            fos = new FileOutputStream(imageFile, false);
            bitmap.compress(compressFormat, outputQuality, fos);
            return Uri.fromFile(imageFile);
        } finally {
            // Close failures are only logged, so a URI already produced is still returned.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.w(TAG, e.getMessage());
                }
            }
        }
    }
}
