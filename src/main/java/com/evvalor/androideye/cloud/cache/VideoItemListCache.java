package com.evvalor.androideye.cloud.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jakewharton.disklrucache.DiskLruCache;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.cloudsdk.transport.JacksonTypes;
import com.evvalor.utilities.ArrayUtils2;
import com.evvalor.utilities.DebugLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class for caching lists of {@link VideoItem}s into persisted disk space, stored as JSON.
 */
public class VideoItemListCache
{
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private static final long diskCacheSizeBytes = 5 * 1024 * 1024;

    private static DiskLruCache diskCache;

    /**
     * Opens the cache once and then reuses it. The package versionCode is passed as the cache
     * version and stays 0 if the package lookup fails. Returns null if the cache could not be
     * opened.
     */
    public static DiskLruCache open(final Context context)
    {
        if (diskCache == null)
        {
            File cacheDir = context.getCacheDir(); /* mobile safe cache directory */
            int appVersion = 0;
            try
            {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = pInfo.versionCode;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            try
            {
                diskCache = DiskLruCache.open(cacheDir, appVersion, /*value parcels per def pair*/1, diskCacheSizeBytes);
            }
            catch (IOException e)
            {
                /* couldn't open cache */
                e.printStackTrace();
            }
        }
        // getItems and putItemsLimited use this field directly, so open() must have succeeded
        // first. Otherwise they throw NullPointerException, which their IOException handlers do
        // not catch.
        return diskCache;
    }

    public static VideoItemCacheObject getItem(final String key)
    {
        return ArrayUtils2.first(getItems(key));
    }

    public static List<VideoItemCacheObject> getItems(final String key)
    {
        try
        {
            DiskLruCache.Snapshot snapshot = diskCache.get(key);
            if (snapshot != null)
            {
                ObjectMapper objectMapper = new ObjectMapper();
                // Each entry holds one value, at index 0: a JSON list of VideoItemCacheObject.
                return objectMapper.readValue(snapshot.getInputStream(0),
                    JacksonTypes.collectionType(List.class, VideoItemCacheObject.class));
            }
        }
        catch (IOException e)
        {
            DebugLogger.logErrorWithThrowable(
                VideoItemListCache.class, e,
                "Failed loading item cache for %s", key);
        }

        // Null covers both a miss and a read failure.
        return null;
    }

    public static boolean putItem(final String key, VideoItem item)
    {
        return putItems(key, Collections.singletonList(item));
    }

    public static boolean putItems(final String query, final List<VideoItem> items)
    {
        // Passing the list size as the limit stores every item. items must not be null, because
        // size() is called before the emptiness check.
        return putItemsLimited(query, items, items.size());
    }

    /**
     * Stores up to {@code limit} {@link VideoItem}s of a {@link java.util.List} into the cache under the
     * key provided, each stamped with the current time.
     *
     * @param query        - the key text for the collection of {@link com.evvalor.androideye.cloud.presentation.VideoItem}s.
     * @param items        - the collection of {@link com.evvalor.androideye.cloud.presentation.VideoItem}s being cached.
     * @param limit        - the max number of sub-items to write to cache.
     * @return true if stored in cache properly; false otherwise.
     */
    public static boolean putItemsLimited(final String query, final List<VideoItem> items, final int limit)
    {
        try
        {
            /* validate we have items to cache */
            if (ArrayUtils2.isEmpty(items))
                return false;

            /* wrap items to cache in object that keeps track of the timestamp added */
            final List<VideoItemCacheObject> cacheableItems = toCacheObjects(items, limit, System.currentTimeMillis());

            // Without a write slot nothing is written and false is returned.
            DiskLruCache.Editor writeSlot = diskCache.edit(query);
            if (writeSlot != null)
            {
                try
                {
                    ObjectMapper objectMapper = new ObjectMapper();
                    writeSlot.set(0, objectMapper.writeValueAsString(cacheableItems));
                    writeSlot.commit();
                    return true;
                }
                finally
                {
                    writeSlot.abortUnlessCommitted();
                }
            }
        }
        catch (IOException e)
        {
            DebugLogger.logErrorWithThrowable(
                VideoItemListCache.class, e,
                "Failed caching items to %s", query);
        }

        return false;
    }

    private static List<VideoItemCacheObject> toCacheObjects(final List<VideoItem> items,
        final int limit, final long now)
    {
        final List<VideoItemCacheObject> cacheableItems = new ArrayList<VideoItemCacheObject>();
        // Stores the first min(size, limit) items. For example, 10 items with a limit of 3 store
        // items 0 to 2. A limit of zero or less stores an empty list.
        for (int videoItemIndex = 0; videoItemIndex < Math.min(items.size(), limit); videoItemIndex++)
        {
            /* prepare data to be cached */
            final VideoItemCacheObject storedObj = new VideoItemCacheObject();
            storedObj.item = items.get(videoItemIndex);
            storedObj.timestamp = now;

            cacheableItems.add(storedObj);
        }
        return cacheableItems;
    }
}
