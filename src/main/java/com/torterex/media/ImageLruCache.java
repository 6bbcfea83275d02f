/*
 * LRU cache of frame image descriptors, keyed by frame time in microseconds and bounded by entry
 * count (16 by default, each entry counting one). It also owns the image files: when an entry is
 * evicted, or replaced by one pointing to a different file, the old file is deleted from disk.
 */
package com.torterex.media;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.torterex.common.GPFileUtil;
import com.torterex.common.Log;

import java.io.File;

public class ImageLruCache extends LruCache<Long, ImageLruCache.ImageDescriptor> {
    public static final int DEFAULT_MAX_SIZE = 16;
    private static final String TAG = ImageLruCache.class.getSimpleName();

    public static class ImageDescriptor {
        public final Uri uri;
        public final long timeUs;

        public final int width;
        public final int height;
        public final ImageOutputFormat outputFormat;

        public ImageDescriptor(long timeUs, Uri uri, int width, int height) {
            this.timeUs = timeUs;
            this.uri = uri;
            this.width = width;
            this.height = height;
            // Every descriptor records JPEG, whatever the file at the URI holds.
            this.outputFormat = ImageOutputFormat.JPEG;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append((uri != null) ? uri.getPath() : "null").append(",").append(width).append(",").append(height);
            return sb.toString();
        }
    }

    public ImageLruCache() {
        this(DEFAULT_MAX_SIZE);
    }

    public ImageLruCache(int maxSize) {
        super(maxSize);
    }

    public void put(ImageDescriptor frameDescriptor) {
        // Keyed by timeUs, so a second frame with the same time replaces the first.
        put(frameDescriptor.timeUs, frameDescriptor);
    }

    @Override
    protected void entryRemoved(boolean evicted, Long key, ImageDescriptor oldValue, ImageDescriptor newValue) {
        if (oldValue != null && oldValue.uri != null && (evicted ||
                (newValue != null && newValue.uri != null && !TextUtils.equals(oldValue.uri.getPath(), newValue.uri.getPath())))) {
            Log.d(TAG, "evicting," + oldValue.uri.getPath());
            GPFileUtil.deleteFile(new File(oldValue.uri.getPath()));
        }
    }
}
