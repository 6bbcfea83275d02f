package com.torterex.media.frameextractor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.mp4.video.DemoPlayer;
import com.google.android.exoplayer.mp4.video.ExtractorRendererBuilder;
import com.google.android.exoplayer.mp4.video.Mp4TrackSampleTable;
import com.torterex.common.Log;
import com.torterex.media.GraphicsException;
import com.torterex.media.GraphicsUtil;
import com.torterex.media.OutputSurface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class will handle the logic around extracting individual images from video files based on frame index. This
 * object can only extract frames from a single video at a time.
 *
 * To use:
 *
 * 1. Call prepare with a video file URI.
 * 2. Request images when ready.
 */
class FrameExtractorImpl implements FrameExtractor {

  private final String mUserAgent;
  private final Cache mCache;
  private final Context mContext;

  private DemoPlayer mDemoPlayer;
  private ExtractorRendererBuilder mRendererBuilder;
  private Handler mDemoPlayerHandler;

  // True between a successful call to prepare and the matching call to release.
  private boolean mIsPrepared;

  private Uri mVideoSource;
  private FrameSize mSourceFrameSize;
  private Mp4TrackSampleTable mTrackSampleTable;
  protected FrameSize mFrameSize;
  private int mLastFrameIndex = 0;

  @interface DemoPlayerThread {
  }

  /** Used to register decoder with the surface for frame decode/extraction. */
  private OutputSurface mOutputSurface;
  /** Used as destination for output surface for frame extraction. */
  private ByteBuffer mByteBuffer;
  private Bitmap mBitmap;

  FrameExtractorImpl(Context context, String userAgent, Cache cache) {
    mContext = context;
    mUserAgent = userAgent;
    mCache = cache;
  }

  /**
   * Prepare the frame extractor to extract frames from a video source.
   *
   * @param videoSource The video file that we are extracting frames from.
   * @return Important information about the video (timestamps, sizes, etc...)
   * @throws IllegalStateException if another video is already prepared.
   */
  @Override
  public synchronized VideoMetadata prepare(Uri videoSource) throws InterruptedException {
    if (mIsPrepared) {
      throw new IllegalStateException("You must release before preparing a new video");
    }

    // Set before doPrepare runs; only an interrupt while waiting resets it.
    mIsPrepared = true;
    mVideoSource = videoSource;

    return doPrepare(videoSource);
  }

  VideoMetadata doPrepare(Uri videoSource) throws InterruptedException {

    // Values used to ensure prepared state prior to allowing extraction of frames.
    final CountDownLatch countDownLatch = new CountDownLatch(2);
    // The latch waits for two events, the prepared callback and player creation on the handler
    // thread. Both must finish before metadata is read.
    final AtomicReference<VideoMetadata> metadataReference = new AtomicReference<VideoMetadata>();

    mRendererBuilder = newRendererBuilder(videoSource, new ExtractorRendererBuilder.VideoPreparedListener() {
      @Override
      public void onVideoPrepared(Mp4TrackSampleTable table, MediaFormat format) {
        mTrackSampleTable = table;
        mSourceFrameSize = new FrameSize(format.width, format.height);
        metadataReference.set(new VideoMetadata(mTrackSampleTable.timestampsUs, mSourceFrameSize));

        countDownLatch.countDown();
      }
    });

    // Player work runs on this dedicated thread; later surface setup and release are posted
    // through its handler.
    final HandlerThread thread = new HandlerThread("gp-demo-player");
    thread.start();

    mDemoPlayerHandler = new Handler(thread.getLooper());
    mDemoPlayerHandler.post(new Runnable() {
      @Override
      public void run() {
        mDemoPlayer = new DemoPlayer(mRendererBuilder);
        mDemoPlayer.prepare();
        countDownLatch.countDown();
      }
    });

    try {
      countDownLatch.await();
    }
    catch (InterruptedException e) {
      // Recover from bad state
      mIsPrepared = false;
      // Runs after the player creation task, then ends this player thread.
      mDemoPlayerHandler.post(new Runnable() {
        @Override
        public void run() {
          if (mDemoPlayer != null) {
            mDemoPlayer.blockingClearSurface();
            mDemoPlayer.release();
          }
          thread.quit();
        }
      });
      Thread.currentThread().interrupt();
      throw e;
    }

    // The latch gives happens-before with both counted-down tasks, so values set on other threads
    // are visible here.
    return metadataReference.get();
  }

  @Override
  public synchronized Uri extractFrameAtIndex(int frameIndex, FrameSize frameSize) {
    if (!mIsPrepared) {
      throw new IllegalStateException("You must prepare before extracting frames");
    }

    // A cache hit skips decoding entirely.
    String id = mCache.createID(mVideoSource, frameSize, frameIndex);
    if (mCache.contains(id)) {
      return mCache.get(id);
    }

    return doFrameExtract(frameIndex, id, frameSize);
  }

  Uri doFrameExtract(int frameIndex, String id, FrameSize frameSize) {

    if (!frameSize.equals(mFrameSize)) { // Check to see if we need to init the frame size to grow resources
      if (!initOutputVariables(frameSize)) {
        // Cleared so the next call retries allocation instead of trusting partial state.
        mFrameSize = null;
        return null;
      }
      mFrameSize = frameSize;
      // The new surface must be registered with the player each time the size changes.
      setOutputSurface(mDemoPlayer, mOutputSurface);
    }

    try {
      // Returns the shared mBitmap, overwritten by the next extraction; put must consume it before
      // this synchronized method returns.
      Bitmap bitmap = extractFrameBitmap(frameIndex, mFrameSize, mByteBuffer, mBitmap, mOutputSurface);
      return mCache.put(id, bitmap);
    }
    catch (InterruptedException e) {
      // Interrupted extraction yields null; the thread's interrupt flag stays set.
      return null;
    }
  }

  @Override
  public synchronized void release() {
    if (!mIsPrepared) {
      throw new IllegalStateException("You must be prepared in order to release");
    }

    // We set our buffers and resources to background thread, so be free to quit here and let it get executed.
    mIsPrepared = false;

    doRelease();
  }

  void doRelease() {
    // Forces buffers and surface to be created again for the next prepared video.
    mFrameSize = null;
    mDemoPlayer.blockingClearSurface();
    mDemoPlayer.release();

    final CountDownLatch countDownLatch = new CountDownLatch(1);
    final Runnable releaseRunnable = getReleaseRunnable();
    // The release runnable quits the looper; the latch still counts down because it runs within
    // the same message.
    postToDemoPlayerThread(releaseRunnable, countDownLatch);

    try {
      countDownLatch.await();
    }
    catch (InterruptedException e) {
      // Recover from bad state
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public synchronized boolean isPrepared() {
    return mIsPrepared;
  }

  @Override
  public synchronized VideoMetadata getVideoMetadata() {
    // Builds a new VideoMetadata per call; null when not prepared.
    return mIsPrepared ? new VideoMetadata(mTrackSampleTable.timestampsUs, mSourceFrameSize) : null;
  }

  Bitmap extractFrameBitmap(int frameIndex, final FrameSize frameSize, final ByteBuffer byteBuffer, final Bitmap bitmap, final OutputSurface outputSurface) throws InterruptedException {
    final CountDownLatch countDownLatch = new CountDownLatch(1);

    // An index outside the timestamp array throws ArrayIndexOutOfBoundsException.
    long timeUs = mTrackSampleTable.timestampsUs[frameIndex];
    mRendererBuilder.setTargetFrameTimeUs(timeUs);

    // Set the listener so we get a callback when there is a new frame
    outputSurface.setListener(getOutputSurfaceListener(frameSize, byteBuffer, bitmap, countDownLatch, outputSurface));

    // Seek the player near the requested frame
    long seekToTimeUpTo = getSeekToTime(frameIndex);
    // Microseconds truncate to whole milliseconds, e.g. 33366 becomes 33.
    long millis = TimeUnit.MICROSECONDS.toMillis(seekToTimeUpTo);
    mDemoPlayer.seekTo(millis);

    // Blocks until the listener copies a frame; nothing else counts this latch down.
    try {
      // Wait until the frame has been copied onto the bitmap
      countDownLatch.await();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw e;
    }

    return bitmap;
  }

  long getSeekToTime(int frameIndex) {

    long seekToTimeUpTo;
    // When getting a frame by index the user will vary between an increasing frame index and
    // repeating the same frame index (ie. timeline image extraction). These if statements handle
    // this two easy cases; however a more sophisticated approach might be appropriate
    if (mLastFrameIndex != frameIndex || frameIndex <= 0) { // normal case, going forwards
      // Example: index 10 then 10 again seeks to frame 10, then frame 9 and records 9, so a third
      // request for 10 seeks to frame 10 again. Index 0 always takes this branch, keeping the
      // array index non-negative.
      mLastFrameIndex = frameIndex;
      seekToTimeUpTo = mTrackSampleTable.timestampsUs[frameIndex];
    }
    else { // We are repeating/rewinding, go back one frame from where we were previously (as a sketchy start)
      mLastFrameIndex = frameIndex - 1;
      seekToTimeUpTo = mTrackSampleTable.timestampsUs[mLastFrameIndex];
    }
    return seekToTimeUpTo;
  }

  OutputSurface.Listener getOutputSurfaceListener(final FrameSize frameSize, final ByteBuffer byteBuffer,
                                                  final Bitmap bitmap, final CountDownLatch countDownLatch,
                                                  final OutputSurface outputSurface) {
    return new OutputSurface.Listener() {
      @Override
      public void onFrameAvailable() {
        try {
          // A sync failure is only logged; pixels are still copied and the latch released, so the
          // waiting caller is not stuck.
          outputSurface.syncToGraphicsFrame();
        }
        catch (GraphicsException e) {
          Log.e("FrameExtractor", e.getMessage(), e);
        }
        // byteBuffer and bitmap must match frameSize; both are allocated from it in
        // initOutputVariables.
        GraphicsUtil.copyPixelsToBitmap(byteBuffer, frameSize.width, frameSize.height, bitmap);
        countDownLatch.countDown();
      }
    };
  }

  boolean initOutputVariables(FrameSize frameSize) {
    final CountDownLatch countDownLatch = new CountDownLatch(1);
    final Runnable initVars = getInitOutputVariableRunnable(frameSize);
    postToDemoPlayerThread(initVars, countDownLatch);

    try {
      countDownLatch.await();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }

    // Any null means setup on the player thread failed; the caller then leaves mFrameSize null.
    if (mBitmap == null || mByteBuffer == null || mOutputSurface == null) {
      return false;
    }

    return true;
  }

  /**
   * Post the given runnable on the demo player handler thread and count down the countdown latch. This method will
   * execute asynchronously.
   */
  void postToDemoPlayerThread(final Runnable runnable, final CountDownLatch latch) {
    // The latch counts down only after the task finishes, so awaiting it also publishes the task's
    // writes.
    mDemoPlayerHandler.post(new Runnable() {
      @Override
      public void run() {
        runnable.run();
        latch.countDown();
      }
    });
  }

  Runnable getInitOutputVariableRunnable(final FrameSize frameSize) {
    return new Runnable() {
      @Override
      public void run() {

        // Only surface creation is guarded; its failure leaves mOutputSurface null, which
        // initOutputVariables reports as false.
        if (mOutputSurface != null) {
          // The player lets go of the old surface before it is released, as in doRelease.
          mDemoPlayer.blockingClearSurface();
          mOutputSurface.setListener(null);
          mOutputSurface.release();
          mOutputSurface = null;
        }
        mByteBuffer = allocateByteBuffer(frameSize);
        mBitmap = allocateBitmap(frameSize);
        try {
          mOutputSurface = createOutputSurface(frameSize);
        }
        catch (Exception e) {
          Log.e("FrameExtractor", e.getMessage(), e);
          mOutputSurface = null;
        }
      }
    };
  }

  Runnable getReleaseRunnable() {
    return new Runnable() {
      @Override
      public void run() {
        if (mOutputSurface != null) {
          // The listener is cleared first so no frame callback reaches a released surface.
          mOutputSurface.setListener(null);
          mOutputSurface.release();
          mOutputSurface = null;
        }
        // Clears out any messages we may have posted to this handler.
        mDemoPlayerHandler.removeCallbacksAndMessages(null);
        // Ends the player thread; the handler is unusable afterwards, so prepare creates a new
        // one.
        mDemoPlayerHandler.getLooper().quit();
      }
    };
  }

  OutputSurface createOutputSurface(FrameSize frameSize) throws GraphicsException {
    OutputSurface outputSurface;
    outputSurface = new OutputSurface();
    outputSurface.setup(frameSize.width, frameSize.height);
    return outputSurface;
  }

  /**
   * Size is width * height * 4, e.g. 320x180 gives 230400 bytes.
   */
  ByteBuffer allocateByteBuffer(FrameSize frameSize) {
    // 4 bytes per pixel (RGBA)
    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(frameSize.width * frameSize.height * 4);
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    return byteBuffer;
  }

  Bitmap allocateBitmap(FrameSize frameSize) {
    // ARGB_8888 uses the same 4 bytes per pixel as the buffer.
    return Bitmap.createBitmap(frameSize.width, frameSize.height, Bitmap.Config.ARGB_8888);
  }

  void setOutputSurface(DemoPlayer player, OutputSurface outputSurface) {
    // Register the decoder with the surface for frame decode/extraction
    player.setSurface(outputSurface.getSurface());
  }

  ExtractorRendererBuilder newRendererBuilder(Uri videoUri, ExtractorRendererBuilder.VideoPreparedListener videoPreparedListener) {
    return new ExtractorRendererBuilder(mContext, mUserAgent, videoUri, videoPreparedListener);
  }

  /**
   * Cache implementation outlined by the FrameExtractor.
   */
  interface Cache {

    String createID(Uri video, FrameSize frameSize, int frameIndex);

    boolean contains(String id);

    Uri get(String id);

    Uri put(String id, Bitmap bitmap);
  }
}
