package com.torterex.media;

import android.net.Uri;

public interface IImageListener {
  /**
   * The flags argument takes the IMAGE_FLAG_* constants, and onError's errorId the ERROR_ID_*
   * constants, declared below.
   */
  void onImage(long requestId, Uri path, ImageOutputFormat outputFormat, int width, int height,
      long ptsUs, int frameIndex, int flags);

  void onError(long requestId, long timeUs, int errorId, Exception e);

  /**
   * Shared no-op listener, used instead of null.
   */
  public static final IImageListener EMPTY = new IImageListener() {
    @Override
    public void onImage(long requestId, Uri path, ImageOutputFormat outputFormat, int width,
        int height, long ptsUs, int frameIndex, int flags) {
    }

    @Override
    public void onError(long requestId, long timeUs, int errorId, Exception e) {
    }
  };

  /**
   * Start is 1 and end is 2, separate bits, so one flags value can carry both and be tested with a
   * bitwise AND.
   */
  int IMAGE_FLAG_NONE = 0;
  int IMAGE_FLAG_START_OF_STREAM = 1;
  int IMAGE_FLAG_END_OF_STREAM = 2;

  int ERROR_ID_NONE = 0;
  /**
   * No id 2 is defined; the ids jump from 1 to 3.
   */
  int ERROR_ID_ALREADY_PREPARED = 1;
  /**
   * if an exception occurs during processing
   */
  int ERROR_ID_ERROR_DURING_PROCESSING = 3;
  /**
   * if a request is made to fetch but not prepared yet
   */
  int ERROR_ID_NOT_PREPARED = 4;
  /**
   * if an error occurs while processing the request queue
   */
  int ERROR_ID_ERROR_DURING_REQUEST_QUEUE = 5;
  /**
   * if a request times out
   */
  int ERROR_ID_REQUEST_TIMED_OUT = 6;
  /**
   * if the pixel dimensions are not supported for writing graphics data
   */
  int ERROR_ID_RESOLUTION_NOT_SUPPORTED = 7;
}
