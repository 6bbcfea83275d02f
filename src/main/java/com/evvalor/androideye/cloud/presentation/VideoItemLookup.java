package com.evvalor.androideye.cloud.presentation;

import com.evvalor.androideye.cloud.cache.VideoItemCacheObject;
import com.evvalor.androideye.cloud.cache.VideoItemListCache;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;

/**
 * Finds a cloud video by its id in the app's video item cache (an entry stored under the id).
 */
public class VideoItemLookup {

    /**
     * @throws IOException when the cache is not open or holds no video with the id
     */
    public static VideoItem fetchById(DiskLruCache cache, String videoId) throws IOException {
        if (cache == null) {
            throw new IOException("The video cache is not open");
        }
        final VideoItemCacheObject cached;
        try {
            cached = VideoItemListCache.getItem(videoId);
        } catch (IllegalArgumentException e) {
            // Not a key the cache can hold.
            throw new IOException("No video " + videoId, e);
        }
        if (cached == null || cached.item == null) {
            throw new IOException("No video " + videoId);
        }
        return cached.item;
    }

    private VideoItemLookup() {
    }
}
