/*
 * Lists the supported image output formats, each with the Bitmap compress format used to write it
 * and its MIME types. The first MIME type is canonical and gives the file extension; the others
 * are aliases accepted only by lookup.
 */
package com.torterex.media;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Locale;

public enum ImageOutputFormat implements ContainerFormat {
    /**
     * No compress format, so ImageUtil.writeToDisk rejects BMP.
     */
    BMP(null, "image/bmp"),
    /**
     * Canonical type image/jpg gives extension jpg; image/jpeg is still accepted by lookup.
     */
    JPEG(Bitmap.CompressFormat.JPEG, "image/jpg", "image/jpeg"),
    PNG(Bitmap.CompressFormat.PNG, "image/png"),
    WEB(Bitmap.CompressFormat.WEBP, "image/webp");

    private final String[] mMimeTypes;
    private final Bitmap.CompressFormat mBitmapFormat;

    ImageOutputFormat(Bitmap.CompressFormat bitmapFormat, String... mimeTypes) {
        mBitmapFormat = bitmapFormat;
        mMimeTypes = mimeTypes;
    }

    @Override
    public String getMimeType() {
        return mMimeTypes[0];
    }

    @Override
    public String getExtension() {
        // Takes the text after the slash, so image/webp becomes webp.
        return getMimeType().substring(getMimeType().indexOf("/") + 1).toLowerCase(Locale.US);
    }

    public static ImageOutputFormat getByMimeType(String mimeType) {
        // Lowercased for case-insensitive matching; a null mimeType throws NullPointerException
        // here. Returns null when nothing matches.
        mimeType = mimeType.toLowerCase(Locale.US);
        for (ImageOutputFormat imageOutputFormat : ImageOutputFormat.values()) {
            for (String testMimeType : imageOutputFormat.mMimeTypes) {
                if (TextUtils.equals(mimeType, testMimeType)) {
                    return imageOutputFormat;
                }
            }
        }

        return null;
    }

    public static boolean isSupportedMimeType(String mimeType) {
        return getByMimeType(mimeType) != null;
    }

    public Bitmap.CompressFormat getBitmapFormat() {
        return mBitmapFormat;
    }

    /**
     * Null for an unknown type and for BMP.
     */
    public static Bitmap.CompressFormat getBitmapFormat(String mimeType) {
        ImageOutputFormat imageOutputFormat = getByMimeType(mimeType);
        return (imageOutputFormat == null) ? null : imageOutputFormat.getBitmapFormat();
    }
}
