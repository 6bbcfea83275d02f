/*
 * Pairs a VideoItem with the millisecond time it was cached, so that cached entries can be aged
 * out, and lets the pair travel in a Parcel. writeToParcel and the private Parcel constructor must
 * use the same field order, item first and then timestamp. The public no-argument constructor and
 * public fields let VideoItemListCache fill instances directly and through its JSON mapper.
 */
package com.evvalor.androideye.cloud.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvalor.androideye.cloud.presentation.VideoItem;

/**
 * Container class to provide timestamp information for {@link VideoItem} caches.
 */
public class VideoItemCacheObject implements Parcelable
{
    public VideoItem item;
    public long timestamp;

    /**
     * Generic constructor.
     */
    public VideoItemCacheObject() { }

    @Override
    public int describeContents()
    {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags)
    {
        out.writeParcelable(item, flags);
        out.writeLong(timestamp);
    }

    private VideoItemCacheObject(final Parcel in)
    {
        // VideoItem's class loader is passed so the Parcel can find that type's creator.
        this.item = in.readParcelable(VideoItem.class.getClassLoader());
        this.timestamp = in.readLong();
    }

    public boolean isExpired(final long expiryDurationMillis)
    {
        // The check is strict: with timestamp 1000 and expiry 500, the entry is not expired at
        // 1500 and is expired at 1501.
        return timestamp + expiryDurationMillis < System.currentTimeMillis();
    }

    public static final Creator<VideoItemCacheObject> CREATOR = new Creator<VideoItemCacheObject>()
    {
        @Override
        public VideoItemCacheObject createFromParcel(final Parcel parcel)
        {
            return new VideoItemCacheObject(parcel);
        }

        @Override
        public VideoItemCacheObject[] newArray(final int size)
        {
            return new VideoItemCacheObject[size];
        }
    };
}
