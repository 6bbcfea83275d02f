/*
 * Keeps each image URL's last-modified time, in epoch milliseconds, in a disk LRU cache keyed by
 * the SHA-256 hash of the URL, and moves it forward from the server's Last-Modified header.
 * getCachedTimestamp reads an entry, or seeds a missing one. fetchLastModified runs the network
 * check on a fixed pool, and storeTimestamp writes entries under the class lock. The disk cache is
 * opened lazily and shared by all callers.
 */
package com.evvalor.androideye.cloud.cache;

import com.google.common.base.Preconditions;
import com.jakewharton.disklrucache.DiskLruCache;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.data.HashCache;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.utilities.MemoryUnit;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

public class ImageTimestampCache
{
    /**
     * One megabyte, passed as the total byte limit to DiskLruCache.open.
     */
    static private final long maxSize = MemoryUnit.MEGABYTES.toBytes(1);
    /**
     * Up to eight network checks run at once; further requests wait in the pool's queue.
     */
    static private final Scheduler executor =
        Schedulers.from(Executors.newFixedThreadPool(8));

    private static DiskLruCache diskCache;

    /**
     * If open throws, the field stays null and the next call tries again.
     */
    private static DiskLruCache getDiskCache() throws IOException
    {
        if (diskCache == null)
        {
            diskCache =
                DiskLruCache.open(
                    new File(AndroidEyeApplication.getInstance().getCacheDir(), "image-modify-cache"),
                    AndroidEyeApplication.getInstance().getDiskCacheSize(),
                    1,
                    maxSize);
        }
        return diskCache;
    }

    public static Observable<Long> fetchLastModified(final String imageUrl)
    {
        // Async.fromCallable runs the lookup on the pool and emits its single value, or passes any
        // thrown exception to onError.
        return Async.fromCallable(() -> fetchLastModifiedFromNetwork(imageUrl), ImageTimestampCache.executor);
    }

    private static Long fetchLastModifiedFromNetwork(final String imageUrl) throws IOException
    {
        // This read also seeds a missing entry, so there is always a baseline to compare against.
        // A failed read returns null, which checkNotNull turns into an error.
        final Long previousTimestamp = getCachedTimestamp(imageUrl, System.currentTimeMillis());
        Preconditions.checkNotNull(previousTimestamp, "Error reading cached value");

        Request request = new Request.Builder().url(imageUrl).build();
        // Only the headers are used; the response is closed in the finally block whatever the
        // outcome.
        Response response = new OkHttpClient().newCall(request).execute();
        final Date fetchedModified;
        try
        {
            // Any non-2xx status becomes an error for the subscriber.
            if (!response.isSuccessful()) throw
                new UnexpectedStatusException(response.code(), response.message());

            fetchedModified = response.headers().getDate("Last-Modified");
        }
        finally
        {
            response.close();
        }
        Preconditions.checkNotNull(fetchedModified, "Image has no modified date");

        final long fetchedDateValue = fetchedModified.getTime();
        // Only a later date moves the stored value. With 5000 stored, a header of 7000 is written
        // and returned, while a header of 4000 returns 5000 and writes nothing.
        if (fetchedDateValue > previousTimestamp)
        {
            storeTimestamp(imageUrl, fetchedDateValue);
            return fetchedDateValue;
        }

        return previousTimestamp;
    }

    /**
     * Synchronized so that writes made from pool threads and from callers of getCachedTimestamp
     * are serialized.
     */
    private static synchronized void storeTimestamp(
        final String imageUrl, final Long fetchedDateValue) throws IOException
    {
        final String cachedHash = HashCache.cachedHash(imageUrl, "SHA-256");
        final DiskLruCache.Editor writeSlot = getDiskCache().edit(cachedHash);
        // edit returns null while another edit of the same key is open, and in that case the write
        // is skipped.
        if (writeSlot == null) return;

        try
        {
            writeSlot.set(0, fetchedDateValue.toString());
        }
        catch (IOException e)
        {
            // Aborting releases the key's edit before the exception propagates.
            writeSlot.abort();
            throw e;
        }
        writeSlot.commit();
    }

    public static Long getCachedTimestamp(final String imageUrl, final long defaultValue)
    {
        try
        {
            DiskLruCache.Snapshot snapshot = getDiskCache().get(HashCache.cachedHash(imageUrl, "SHA-256"));
            if (snapshot != null)
            {
                // Slot 0 holds the timestamp as a decimal string, as written by storeTimestamp.
                long cachedTimestamp = Long.valueOf(snapshot.getString(0));
                return cachedTimestamp;
            }

            // The missing entry is seeded with the default, so later reads return this value
            // instead of a fresh current time.
            storeTimestamp(imageUrl, defaultValue);

            return defaultValue;
        }
        catch (IOException e)
        {
            // Any IOException gives null, which callers pass on to toCacheKey or reject with
            // checkNotNull.
            return null;
        }
    }
}
