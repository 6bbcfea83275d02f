package com.torterex.media.frameextractor;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An implementation of Cache used by the FrameExtractor: ID => String, Get/Put value => Bitmap, URI to value => Uri
 */
public class BitmapDiskCache implements Cache<String, Bitmap, Uri> {

  private final File mCacheDir;
  private final int mImageQuality;

  public BitmapDiskCache(File cacheDir, int imageQuality) {
    mCacheDir = cacheDir;
    mImageQuality = imageQuality;
  }

  /**
   * Throws rather than returning null when compression reports failure. I/O errors arrive as a
   * RuntimeException from writeBitmapToFile.
   */
  @Override
  public Uri put(String id, Bitmap value) {
    Uri uri = createUri(id);
    boolean success = writeBitmapToFile(uri.getPath(), value);
    if (!success) {
      throw new RuntimeException("Problem putting Bitmap into the cache!");
    }

    return uri;
  }

  @Override
  public void clear() {
    deleteDirectory(mCacheDir);
  }

  /**
   * The id is resolved relative to the cache directory, so an id containing separators addresses a
   * nested file.
   */
  @Override
  public boolean contains(String id) {
    return new File(mCacheDir, id).exists();
  }

  /**
   * This call does not verify the existence of the cached file.
   * The caller must first call contains in order to validate that
   * there is a cache item associated with the given ID.
   */
  @Override
  public Uri get(String id) {
    return createUri(id);
  }

  /**
   * Only files are removed; subdirectories are emptied but kept. A missing directory is a no-op.
   */
  void deleteDirectory(File dir) {
    File[] files = dir.listFiles();
    // Nothing to delete if the directory does not exist (yet)
    if (files == null) {
      return;
    }
    for (File file : files) {
      if (file.isDirectory()) {
        deleteDirectory(file);
      }
      else {
        file.delete();
      }
    }
  }

  Uri createUri(String id) {
    return Uri.fromFile(new File(mCacheDir, id));
  }

  boolean writeBitmapToFile(String destinationPath, Bitmap bitmap) {
    // Keeps the trailing separator, e.g. "/c/clip/320x180/5.jpg" gives "/c/clip/320x180/", so
    // nested ids get their parent folders created.
    String directory = destinationPath.substring(0, destinationPath.lastIndexOf(File.separator) + 1);
    FileOutputStream fos = null;
    try
    {
      new File(directory).mkdirs();

      fos = new FileOutputStream(destinationPath);
      // Quality goes straight to JPEG compression, which accepts 0 to 100.
      return bitmap.compress(Bitmap.CompressFormat.JPEG, mImageQuality, fos);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
    finally {
      if (fos != null) {
        try {
          fos.close();
        }
        catch (IOException e) {
          Log.w("BitmapDiskCache", e);
        }
      }
    }
  }
}
