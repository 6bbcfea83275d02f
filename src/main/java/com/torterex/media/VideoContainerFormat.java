package com.torterex.media;

import android.text.TextUtils;

import java.util.Locale;

/**
 *
 * A VideoContainerFormat describes a file format / mime type of the container
 * of the compressed video. It does not describe a codec
 */
public enum VideoContainerFormat implements ContainerFormat {

    MP4("video/mp4");

    /**
     * The first entry is the canonical type. Any further entries only widen what getByMimeType
     * accepts.
     */
    private final String[] mMimeTypes;

    VideoContainerFormat(String... mimeTypes) {
        mMimeTypes = mimeTypes;
    }

    @Override
    public String getMimeType() {
        return mMimeTypes[0];
    }

    @Override
    public String getExtension() {
        // For example, "video/mp4" becomes "mp4". A type with no slash is returned whole, because
        // indexOf gives -1.
        return getMimeType().substring(getMimeType().indexOf("/") + 1).toLowerCase(Locale.US);
    }

    /**
     * Exact, case-sensitive match. Returns null when nothing matches, including for null input.
     */
    public static VideoContainerFormat getByMimeType(String mimeType) {
        for (VideoContainerFormat videoFormat : values()) {
            for (String m : videoFormat.mMimeTypes) {
                if (TextUtils.equals(mimeType, m)) {
                    return videoFormat;
                }
            }
        }

        return null;
    }

    public static boolean isSupportedMimeType(String mimeType) {
        return getByMimeType(mimeType) != null;
    }
}
