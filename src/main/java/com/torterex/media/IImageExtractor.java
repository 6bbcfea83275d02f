package com.torterex.media;

import android.net.Uri;

import com.torterex.common.contract.IObservable;

import java.io.File;

public interface IImageExtractor extends IObservable<IImageListener> {
  /**
   * -1 as timeoutUs means no timeout. The EMPTY extractor also returns this value from every fetch
   * call.
   */
  long TIMEOUT_NONE = -1;

  void prepare(Uri path, final int frameFetchWidth, final int frameFetchHeight,
      final long timeoutUs);

  void prepare(Uri path);

  /**
   * asynchronously gets images after start. Will feed listeners. Gets frames
   * requested by 'framesAfter'.
   * 
   * @param startTimeUs
   *          starting point in microseconds
   * @param framesAfter
   *          how many frames to get
   */
  long getFramesAfter(long startTimeUs, int framesAfter);

  /**
   * asynchronously gets images after start. Will feed listeners. Gets frames
   * requested by 'frames'.
   * 
   * @param startTimeUs
   *          starting point in microseconds
   * @param frames
   *          how many frames to get
   * @param timeoutUs
   *          good to use 'TIMEOUT_NONE' if you don't have a timeout
   */
  long getFramesAfter(long startTimeUs, int frames, long timeoutUs);

  long getFramesAt(long startTimeUs, int frames);

  long getFramesAt(long startTimeUs, int frames, long timeoutUs);

  long getFramesBefore(long startTimeUs, int frames);

  long getFramesBefore(long startTimeUs, int frames, long timeoutUs);

  void cancel(int requestId);

  void cancelAll();

  /**
   * Completion is reported through the listener callback, not through a return value.
   */
  void reset(IResetListener resetListener);

  File getCacheRootDir();

  void setOutputQuality(int quality);

  void setOutputFormat(ImageOutputFormat format);

  public interface IResetListener {
    void onResetDone();
  }

  /**
   * No-op extractor: registration, prepare, cancel and setters do nothing, so no listener is ever
   * called. Fetches return TIMEOUT_NONE and getCacheRootDir returns null.
   */
  public static final IImageExtractor EMPTY = new IImageExtractor() {
    @Override
    public void registerObserver(IImageListener t) {
    }

    @Override
    public void unregisterObserver(IImageListener t) {
    }

    @Override
    public File getCacheRootDir() {
      // Null, not a directory, so callers must check before using it.
      return null;
    }

    @Override
    public void prepare(Uri path, int frameFetchWidth, int frameFetchHeight, long timeoutUs) {
    }

    @Override
    public void prepare(Uri path) {
    }

    @Override
    public long getFramesAfter(long startTimeUs, int framesAfter) {
      return IImageExtractor.TIMEOUT_NONE;
    }

    @Override
    public long getFramesAfter(long startTimeUs, int frames, long timeoutUs) {
      return IImageExtractor.TIMEOUT_NONE;
    }

    @Override
    public long getFramesAt(long startTimeUs, int frames) {
      return IImageExtractor.TIMEOUT_NONE;
    }

    @Override
    public long getFramesAt(long startTimeUs, int frames, long timeoutUs) {
      return IImageExtractor.TIMEOUT_NONE;
    }

    @Override
    public long getFramesBefore(long startTimeUs, int frames) {
      return IImageExtractor.TIMEOUT_NONE;
    }

    @Override
    public long getFramesBefore(long startTimeUs, int frames, long timeoutUs) {
      return IImageExtractor.TIMEOUT_NONE;
    }

    @Override
    public void cancel(int requestId) {
    }

    @Override
    public void cancelAll() {
    }

    @Override
    public void reset(IResetListener resetListener) {
    }

    @Override
    public void setOutputQuality(int quality) {
    }

    @Override
    public void setOutputFormat(ImageOutputFormat format) {
    }
  };
}
