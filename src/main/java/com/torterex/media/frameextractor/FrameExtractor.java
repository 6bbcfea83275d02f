package com.torterex.media.frameextractor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface FrameExtractor {

  /**
   * Prepares a video for frame extraction. This must be called before using extractFrameAtIndex.
   * @param video Uri of the video to process.
   * @return Important information about the video's frames (timestamps, etc...)
   */
  public VideoMetadata prepare(Uri video) throws InterruptedException;

  /**
   * @param frameIndex Index of the frame to extract.
   * @param frameSize Size of the extracted image.
   * @return extracted image as a Uri
   */
  public Uri extractFrameAtIndex(int frameIndex, FrameSize frameSize);

  /**
   * Releases the FrameExtractor so that another video may be prepared for frame extraction.
   */
  public void release();

  /**
   * Returns whether or not the frame extractor is prepared.
   */
  public boolean isPrepared();

  /**
   * Get metadata associated with the currently prepared video.
   *
   * @return The video metadata associated with the prepared video. Null if no video is prepared.
   */
  public VideoMetadata getVideoMetadata();

  /**
   * Without withCache, frames go to a cache that keeps nothing, so every request decodes the frame
   * again.
   */
  public class Builder {

    private final String mUserAgent;
    private final Context mContext;
    private Cache<String, Bitmap, Uri> mCache;

    public Builder(Context context, String userAgent) {
      mContext = context;
      mUserAgent = userAgent;
      mCache = new EmptyCache();
    }

    public Builder withCache(Cache<String, Bitmap, Uri> cache) {
      mCache = cache;
      return this;
    }

    /**
     * Wraps the public cache in an adapter that also builds the per-frame ids.
     */
    public FrameExtractor build() {
      FrameExtractorImpl.Cache cache = new FrameExtractorCache(mCache);
      return new FrameExtractorImpl(mContext, mUserAgent, cache);
    }

    // Cache that stores nothing; used when no cache is provided.
    private class EmptyCache implements Cache<String, Bitmap, Uri> {

      /**
       * Keeps nothing and returns null in place of a Uri.
       */
      @Override
      public Uri put(String id, Bitmap value) {
        return null;
      }

      @Override
      public void clear() {
      }

      /**
       * Always false, so every lookup misses and extraction always decodes.
       */
      @Override
      public boolean contains(String id) {
        return false;
      }

      @Override
      public Uri get(String id) {
        return null;
      }
    }
  }
}
