/*
 * Reports a file size; the EMPTY instance always returns 0.
 */
package com.torterex.media;

public interface IMediaInfoRetriever {
  long getFileSize();

  public static final IMediaInfoRetriever EMPTY = new IMediaInfoRetriever() {
    @Override
    public long getFileSize() {
      return 0;
    }
  };
}
