package com.torterex.media.frameextractor;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

class FrameExtractorCache implements FrameExtractorImpl.Cache {

  private final Cache<String, Bitmap, Uri> mCache;

  FrameExtractorCache(Cache<String, Bitmap, Uri> cache) {
    mCache = cache;
  }

  @Override
  public String createID(Uri video, FrameSize frameSize, int frameIndex) {
    // Keyed by lowercased file name, a hash of the full URI, size and index, e.g. "Clip.MP4" at
    // 320x180, frame 5, gives "clip-<hash>/320x180/5.jpg". Videos with equal file names in other
    // folders get their own entries.
    return getFileNameWithoutExtension(video) + "-" + Integer.toHexString(video.toString().hashCode()) + File.separator + frameSize.width + "x" + frameSize.height + File.separator + frameIndex + ".jpg";
  }

  @Override
  public boolean contains(String id) {
    return mCache.contains(id);
  }

  @Override
  public Uri get(String id) {
    return mCache.get(id);
  }

  @Override
  public Uri put(String id, Bitmap bitmap) {
    return mCache.put(id, bitmap);
  }

  private String getFileNameWithoutExtension(Uri video) {
    String lastPathSegment = video.getLastPathSegment() != null ? video.getLastPathSegment().toLowerCase() : "";
    // First dot, so "a.b.mp4" yields "a".
    int extensionIndex = lastPathSegment.indexOf('.');
    return extensionIndex < 0 ? lastPathSegment : lastPathSegment.substring(0, extensionIndex);
  }
}
