/*
 * Shows an image at once from Glide's cache, then checks the server in the background and reloads
 * the image only if its last-modified time has changed. The stored timestamp is turned into the
 * Glide signature, so a new timestamp gives a new cache key and forces a fresh download.
 * showCached wraps an ImageView and calls loadCached, which starts the cached load and then passes
 * a clone of the builder to loadAfterRefresh. CacheAwareLoader follows the same path through
 * ImageLoadBuilder's into. The returned Subscription can be unsubscribed to drop a pending
 * refresh.
 */
package com.evvalor.androideye.cloud.cache;

import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.google.common.base.Objects;
import com.evvalor.androideye.data.ImageLoadBuilder;
import com.evvalor.utilities.DebugLogger;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ImageCacheRefresher
{
    public static <DataType, ResourceType>
    Subscription showCached(
        final String imageUrl,
        final GenericRequestBuilder<String, DataType, ResourceType, GlideDrawable> requestBuilder,
        final ImageView imageView)
    {
        // The same target is reused by the refresh, so a reloaded image replaces the cached one in
        // this view.
        return loadCached(imageUrl, requestBuilder, new GlideDrawableImageViewTarget(imageView));
    }

    public static <DataType, ResourceType, TranscoderType>
    Subscription loadCached(
        final String imageUrl,
        final GenericRequestBuilder<String, DataType, ResourceType, TranscoderType> requestBuilder,
        final Target<TranscoderType> target)
    {
        // The current time is the default, so a URL with no stored entry is seeded with now; for
        // example, a first call at 5000 ms loads with signature "5000".
        Long cachedValue = ImageTimestampCache.getCachedTimestamp(imageUrl, System.currentTimeMillis());
        requestBuilder
            .load(imageUrl)
            .signature(toCacheKey(cachedValue))
            .into(target);
        // The clone is needed because the original builder has already been used for the first
        // load, and the refresh changes placeholder, thumbnail and signature on the copy.
        return loadAfterRefresh(imageUrl, target, cachedValue, requestBuilder.clone());
    }

    protected static <DataType, ResourceType, TranscoderType>
    Subscription loadAfterRefresh(
        final String imageUrl,
        final Target<TranscoderType> target,
        final Long cachedValue,
        final GenericRequestBuilder<String, DataType, ResourceType, TranscoderType> requestBuilder)
    {
        // The check runs on ImageTimestampCache's thread pool, but results are observed on the
        // main thread because Glide's into must be called there.
        return ImageTimestampCache
            .fetchLastModified(imageUrl)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                fetchedValue -> refreshIfChanged(cachedValue, target, requestBuilder, fetchedValue),
                error -> logRefreshFailure(imageUrl, error));
    }

    private static void refreshIfChanged(
        final Long cachedValue,
        final Target target,
        final GenericRequestBuilder requestBuilder,
        final Long fetchedValue)
    {
        // fetchLastModified returns the stored value unless the server date is newer, so equal
        // values mean the cached image is current. With cached 5000 and server 7000, the image
        // reloads with signature "7000".
        if (Objects.equal(cachedValue, fetchedValue)) return;

        // The current drawable becomes the placeholder so the view keeps the old image while the
        // new one loads.
        if (target instanceof ImageViewTarget)
            requestBuilder.placeholder(((ImageViewTarget) target).getCurrentDrawable());

        if (requestBuilder instanceof DrawableTypeRequest)
            ((DrawableTypeRequest) requestBuilder).crossFade();

        // thumbnail(null) clears any thumbnail request copied over by the clone.
        requestBuilder
            .thumbnail(null)
            .signature(toCacheKey(fetchedValue)).into(target);
    }

    private static void logRefreshFailure(final String imageUrl, final Throwable error)
    {
        // A failed check is only logged, and the cached image stays on screen.
        DebugLogger.logDebugIfEnabled(
            ImageCacheRefresher.class,
            "%s cache refresh failed (%s)",
            imageUrl, (error != null ? error.getMessage() : "Unknown error"));
    }

    static private StringSignature toCacheKey(final Long cachedValue)
    {
        // A null timestamp, from a failed cache read, still yields a signature so the load can go
        // ahead.
        return new StringSignature(cachedValue != null ? cachedValue.toString() : "");
    }

    public static class CacheAwareLoader extends ImageLoadBuilder<String>
    {
        private final String url;
        private final Long cachedTimestamp;

        public CacheAwareLoader(String url, DrawableTypeRequest<String> request)
        {
            super(request);

            this.url = url;

            // The timestamp is read once here, so the signature and the later comparison in
            // refreshIfChanged use the same value.
            this.cachedTimestamp =
                ImageTimestampCache.getCachedTimestamp(this.url, System.currentTimeMillis());
            request.signature(ImageCacheRefresher.toCacheKey(cachedTimestamp));
        }

        @Override
        public Target<GlideDrawable> into(final ImageView imageView)
        {
            // The background check starts before super.into runs the cached load, using a separate
            // target on the same view.
            loadAfterRefresh(this.url, new GlideDrawableImageViewTarget(imageView), cachedTimestamp, requestBuilder);
            return super.into(imageView);
        }
    }
}
