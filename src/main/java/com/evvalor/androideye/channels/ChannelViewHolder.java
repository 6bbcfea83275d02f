/*
 * Shows one channel as a row with a title, a category glyph and a preview thumbnail taken from the
 * channel's newest video. bind resets the row when the channel changes. loadThumbnail then reads
 * the disk cache on an io thread and either shows the cached item or falls through to
 * loadVideoList, whose result arrives through the Observer methods and ends in showVideoList. All
 * pending loads are held in one CompositeSubscription that bind clears, so results from an earlier
 * binding cannot land on a recycled row. UI work is skipped while isActivityActive is false.
 */
package com.evvalor.androideye.channels;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.cache.ImageCacheRefresher;
import com.evvalor.androideye.cloud.cache.VideoItemCacheObject;
import com.evvalor.androideye.cloud.cache.VideoItemListCache;
import com.evvalor.androideye.cloud.channels.Channel;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.cloud.presentation.VideoListResult;
import com.evvalor.androideye.drawer.DrawerActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;

import java.lang.ref.WeakReference;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.util.async.Async;

public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Observer<VideoListResult> {

    public final ImageView thumbnail;
    public final TextView title;
    public final ImageView glyph;

    /**
     * Holds the channel currently bound; it is null until the first bind that passes the active
     * check.
     */
    private Channel channel;
    /**
     * Holds the last video whose image was chosen; it is kept so an empty or failed fetch can
     * still show it.
     */
    protected VideoItem videoItem;
    /**
     * Records when videoItem was cached, in System.currentTimeMillis terms; bind compares it with
     * the channel's cache length.
     */
    protected long cachedAt;

    protected CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The activity is held weakly so a row kept by the RecyclerView does not keep a finished
     * activity alive.
     */
    protected WeakReference<FragmentActivity> activityRef;

    public ChannelViewHolder(FragmentActivity activity, View itemView) {
        super(itemView);
        activityRef = new WeakReference<>(activity);

        thumbnail = (ImageView) ViewUtils2.findChildView(itemView, R.id.thumb);
        title = (TextView) ViewUtils2.findChildView(itemView, R.id.home_item_title);
        glyph = (ImageView) ViewUtils2.findChildView(itemView, R.id.glyph);
        itemView.setOnClickListener(this);
    }

    public void bind(Channel item) {
        if (isActivityActive()) {
            subscriptions.clear();
            // A different channel, including the first bind while channel is still null, resets
            // the title, grey background and glyph before loading.
            if (!Objects.equal(channel, item)) {
                videoItem = null;
                channel = item;

                title.setText(channel.name);
                thumbnail.setImageResource(android.R.color.darker_gray);
                bindGlyph();
                loadThumbnail();
            } else if (cachedAt + channel.getCacheLength() < System.currentTimeMillis()) {
                loadThumbnail();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (isActivityActive()) {
            Analytics.track(Events.ChannelItem.TAPPED, "Item Name", channel.name);
            channel.launch(context());
        }
    }

    protected long cacheLength() {
        return channel.getCacheLength();
    }

    protected String cacheKey() {
        return channel.getVideoItemCacheKey();
    }

    /** Load from disk-cache and/or reload the video from the cloud. */
    protected void loadThumbnail() {
        // A static-thumbnail channel never touches the cache or the network; it only shows the
        // placeholder.
        if (channel.useStaticThumbnail) {
            showPlaceholder();

        } else {
            final String key = cacheKey();
            // The cache read runs on an io thread and its result is handled on the main thread. A
            // read error is not shown; it falls back to a network fetch.
            subscriptions.add(Async.fromCallable(() -> loadCachedVideo(key), Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(cached -> applyCached(cached), e -> onLoadError(e)));
        }
    }

    private static VideoItemCacheObject loadCachedVideo(String key) {
        return VideoItemListCache.getItem(key);
    }

    private void applyCached(VideoItemCacheObject cached) {
        if (cached != null) {
            videoItem = cached.item;
            cachedAt = cached.timestamp;

            // A fresh cached item is shown and the fetch is skipped. A null or expired entry falls
            // through to loadVideoList, and an expired item stays in videoItem as a fallback.
            if (!cached.isExpired(cacheLength())) {
                loadItemImage(videoItem);
                return; //don't load new video list. the thumbnail is fresh enough.
            }
        }

        loadVideoList();
    }

    private void onLoadError(Throwable e) {
        loadVideoList();
    }

    /** Load a new video list. */
    protected void loadVideoList() {
        if (isActivityActive()) {
            // The fetched result comes back to this holder's onNext or onError on the main thread.
            subscriptions.add(
                    Async.fromCallable(() -> fetchVideoList(), Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this));
        }
    }

    /** Fetch the video list. */
    private VideoListResult fetchVideoList() throws AccountBasedAuthProvider.AccountResolutionException,
            NotAuthorizedException {
        return channel.getVideoList(context());
    }


    /** @return  the resource id of the drawable identified by {@link Channel#categoryGlyphName}. */
    private int categoryGlyphResId() {
        // Returns 0 when no glyph name is set; getIdentifier also returns 0 for a name it cannot
        // find.
        if (!Strings.isNullOrEmpty(channel.categoryGlyphName)) {
            return context().getResources().getIdentifier(channel.categoryGlyphName, "drawable",
                    context().getPackageName());
        } else {
            return 0;
        }
    }

    /** @return  the resource id of the drawable identified by the placeHolderThumbnailName. */
    protected int placeholderResId() {
        if (!Strings.isNullOrEmpty(channel.placeHolderThumbnailName)) {
            int drawableId = context().getResources().getIdentifier(channel.placeHolderThumbnailName, "drawable",
                    context().getPackageName());
            // A 0 means there is no drawable of that name, so the generic thumbnail is used
            // instead.
            if (drawableId != 0) {
                return drawableId;
            }
        }
        return R.drawable.channels_generic_thumbnail;
    }

    /** Clear/set the preview thumbnail to the correct placeholder. */
    protected void showPlaceholder() {
        //explicit URL
        if (!Strings.isNullOrEmpty(channel.placeHolderThumbnailURL)) {
            loadImageUrl(channel.placeHolderThumbnailURL);

            //drawable name
        } else {
            thumbnail.setImageResource(placeholderResId());
        }
    }

    private void bindGlyph() {
        // The local glyph is set first and reused as Glide's placeholder, so a glyph loaded from a
        // URL replaces it only after the load succeeds.
        glyph.setImageResource(categoryGlyphResId());

        if (!Strings.isNullOrEmpty(channel.categoryGlyphURL)) {
            Glide.with(glyph.getContext())
                    .load(channel.categoryGlyphURL)
                    .centerCrop()
                    .crossFade()
                    .placeholder(categoryGlyphResId())
                    .into(glyph);
        }
    }

    /** Loads the given item's image URL. */
    protected void loadItemImage(VideoItem item) {
        loadImageUrl(item.getImageUrl());
    }

    /** Loads the given URL IFF {@link #isActivityActive() the current activity is active}. */
    protected void loadImageUrl(String imageUrl) {
        if (isActivityActive()) {
            ImageCacheRefresher.showCached(imageUrl, Glide.with(context())
                    .load(imageUrl)
                    .centerCrop()
                    .crossFade()
                    .placeholder(placeholderResId()), thumbnail);
        }
    }

    protected boolean isActivityActive() {
        FragmentActivity activity = activityRef.get();
        // Returns false when the activity has been collected, is not a DrawerActivity, or reports
        // itself inactive.
        return activity instanceof DrawerActivity && ((DrawerActivity)activity).isActive();
    }

    public void showVideoList(VideoListResult videoListResult) {
        // Only the first item is used. cachedAt moves only when putItem reports success, so after
        // a failed write the old age stays in place and a later bind may fetch again.
        if (videoListResult != null && videoListResult.items.size() > 0) {
            videoItem = videoListResult.items.get(0);
            if (VideoItemListCache.putItem(cacheKey(), videoItem)) {
                cachedAt = System.currentTimeMillis();
            }
            loadItemImage(videoItem);
        } else if (videoItem != null) {
            loadItemImage(videoItem);
        } else {
            showPlaceholder();
        }
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        DebugLogger.logErrorWithThrowable(this, e, "Exception retrieving video list!");
        // A failed fetch is handled the same way as an empty result.
        showVideoList(null);
    }

    public void setVideoList(VideoListResult videoListResult) {
        showVideoList(videoListResult);
    }

    @Override
    public void onNext(VideoListResult videoListResult) {
        setVideoList(videoListResult);
    }

    /** Our {@link #itemView}'s context. */
    protected Context context() {
        // The row view supplies the context for resources, Glide and launching; the activity
        // reference is used only for the active check.
        return itemView.getContext();
    }

}
