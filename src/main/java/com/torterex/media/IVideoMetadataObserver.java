/*
 * Callback for a video's width and height; EMPTY ignores every call.
 */
package com.torterex.media;

public interface IVideoMetadataObserver {
  void onVideoResolution(int width, int height);

  public static final IVideoMetadataObserver EMPTY = new IVideoMetadataObserver() {
    @Override
    public void onVideoResolution(int width, int height) {
    }
  };
}
