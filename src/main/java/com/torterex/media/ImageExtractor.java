/*
 * Extracts still frames from an MP4 source at, after or before a requested time by running an
 * ExoPlayer pipeline whose frame renderer hands decoded bitmaps back to this class. doPrepare
 * builds the sample source, renderer and controller, and it must run before any job; doReset
 * releases the controller so doPrepare can run again. Each request becomes a job that installs
 * itself as the current bitmap observer, seeks, resumes playback and then blocks on a
 * CountDownLatch sized to the requested frame count. Each frame is written to a per-job directory,
 * kept in the shared ImageLruCache keyed by timestamp, reported through mImageObservable and
 * counted down; errors, timeouts and reaching the start of the video release the latch early.
 */
package com.torterex.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.util.Util;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.torterex.common.GPHttpUtil;
import com.torterex.common.Log;
import com.torterex.common.concurrent.JobBase;
import com.torterex.media.player.ExoPlayerController;
import com.torterex.media.player.contract.IVideoSizeListener;
import com.torterex.media.player.contract.IVideoStatusListener;
import com.torterex.media.view.ISurfaceReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class ImageExtractor extends ImageExtractorBase {
    private final static String TAG = ImageExtractor.class.getSimpleName();

    private ImageOutputFormat mOutputFormat = DEFAULT_IMAGE_OUTPUT_FORMAT;
    private int mOutputQuality = 80;
    /**
     * Each new job takes the next value as its id, which also names the job's cache directory in
     * hex.
     */
    private AtomicLong mRequestCounter = new AtomicLong(SystemClock.elapsedRealtime());
    /**
     * The renderer always calls the observer held here, so a running job receives frames by
     * storing itself, and EMPTY sits here between jobs.
     */
    private final AtomicReference<IBitmapObserver> mBitmapObserverHolder = new AtomicReference<>(IBitmapObserver.EMPTY);

    private ExoPlayerController mExoPlayerController;
    /**
     * The same listener object is passed both as the size listener and as the status listener, to
     * the renderer factory and to the controller.
     */
    private VideoRendererListener mVideoRendererListener = new VideoRendererListener();

    /**
     * Shared by the renderer, via setImageLruCache, and by the jobs, which look up, add and remove
     * frames by timestamp; doPrepare creates a new one each time.
     */
    private ImageLruCache mImageLruCache;

    public ImageExtractor(Context context) {
        super(context);
    }

    @Override
    public void setOutputFormat(ImageOutputFormat compressFormat) {
        mOutputFormat = compressFormat;
    }

    @Override
    public void setOutputQuality(int quality) {
        mOutputQuality = quality;
    }

    @Override
    protected void doPrepare(Uri fileSource, int outputWidth, int outputHeight, long initialFrameTime) {
        // If the context is gone, prepare does nothing, which leaves isPrepared() false.
        Context context = mContextRef.get();
        if (context == null) {
            Log.i(TAG, "preparePipeline: null context, nothing to do");
            return;
        }

        // A second prepare without doReset in between is rejected, because doReset is what clears
        // the controller.
        if (mExoPlayerController != null) {
            throw new IllegalStateException("ExoPlayer already prepared");
        }

        // Empties the previous cache before a new one replaces it.
        if (mImageLruCache != null) {
            mImageLruCache.evictAll();
        }
        mImageLruCache = new ImageLruCache();

        final String userAgent = Util.getUserAgent(context, GPHttpUtil.getHeaderUserAgent(context));
        final DefaultUriDataSource dataSourceFactory = new DefaultUriDataSource(context, userAgent);
        // The source reads fileSource through a URI data source and parses it only with
        // Mp4Extractor, so only MP4 containers can be read.
        final ExtractorSampleSource sampleSource = new ExtractorSampleSource(
                fileSource, dataSourceFactory,
                new DefaultAllocator(65536),
                10485760,
                new Extractor[] {
                    new Mp4Extractor()
                });

        // Reads mExoPlayerController when it is called, so it depends on the controller assigned
        // further down in this method.
        final ISurfaceReceiver surfaceReceiver = new ISurfaceReceiver() {
            @Override
            public void setSurface(Surface surface) {
                mExoPlayerController.setSurface(surface);
            }
        };

        VideoFrameRendererFactory frameRenderer = new VideoFrameRendererFactory(context,
                sampleSource, surfaceReceiver, mVideoRendererListener,
                mVideoRendererListener, mEventHandler);
        frameRenderer.setOutputResolution(outputWidth, outputHeight);
        // The renderer keeps this fixed observer, which passes each frame to whatever
        // mBitmapObserverHolder holds at that moment; jobs can then be swapped without touching
        // the renderer.
        frameRenderer.setBitmapObserver(new IBitmapObserver() {
            @Override
            public void processBitmap(Bitmap avcBitmap, int width, int height,
                                      Bitmap.Config config, long timestamp) {
                mBitmapObserverHolder.get().processBitmap(avcBitmap, width, height, config, timestamp);
            }
        });
        frameRenderer.setVideoClockMaster(true);
        frameRenderer.setImageLruCache(mImageLruCache);

        mExoPlayerController = new ExoPlayerController(
                sampleSource, mVideoRendererListener, mVideoRendererListener,
                frameRenderer, mEventHandler);
        mExoPlayerController.prepare();
    }

    @Override
    protected void doReset() {
        // Clearing the field makes isPrepared() false and lets doPrepare run again; the cache is
        // emptied but kept until the next prepare replaces it.
        if (mExoPlayerController != null) {
            mExoPlayerController.release();
            mExoPlayerController = null;
        }

        if (mImageLruCache != null) {
            mImageLruCache.evictAll();
        }
    }

    /**
     * The three factory methods differ only in the job class, and hence in the extraction mode
     * passed to ExtractJobBase.
     */
    @Override
    protected JobBase createGetFramesAtJob(final long requestedTimeUs,
            final int requestedFrameCount, final long timeoutMs) {
        return new ExtractAtJob(requestedFrameCount, requestedTimeUs, timeoutMs);
    }

    @Override
    protected JobBase createGetFramesAfterJob(final long requestedTimeUs,
            final int requestedFrameCount, final long timeoutMs) {
        return new ExtractAfterJob(requestedFrameCount, requestedTimeUs, timeoutMs);
    }

    @Override
    protected JobBase createGetFramesBeforeJob(long requestedTimeUs,
            int requestedFrameCount, long timeoutMs) {
        return new ExtractBeforeJob(requestedFrameCount, requestedTimeUs, timeoutMs);
    }

    @Override
    protected boolean isPrepared() {
        return mExoPlayerController != null;
    }

    class ExtractAtJob extends ExtractJobBase {

        ExtractAtJob(int numFrames, long timeUs, long timeoutMs) {
            // extraction mode 0: at
            super(numFrames, timeUs, C.EXTRACTION_TIME_MODE_START_INCLUSIVE, timeoutMs);
            Log.d(TAG, "ExtractAtJob");
        }
    }

    class ExtractAfterJob extends ExtractJobBase {

        ExtractAfterJob(int numFrames, long timeUs, long timeoutMs) {
            // extraction mode 1: after
            super(numFrames, timeUs, C.EXTRACTION_TIME_MODE_AFTER_EXCLUSIVE, timeoutMs);
            Log.d(TAG, "ExtractAfterJob");
        }
    }

    /**
     * Playback only moves forward, so this job rewinds by an estimated number of frame periods,
     * lets frames decode up to the end of the range, and then delivers the newest frames older
     * than that end. If too few arrive, it doubles the period and rewinds again from the earliest
     * buffered frame until enough frames are found or the start of the video is reached.
     */
    class ExtractBeforeJob extends ExtractJobBase {
        /**
         * Initial guess of the time between frames; increaseFramePeriod doubles it on each retry,
         * so the rewind grows with each retry.
         */
        private long mFramePeriodUs = C.FRAME_PERIOD_60_FPS_US;
        /**
         * Exclusive upper bound of the current search window: it starts at the requested time and
         * later moves to the earliest frame buffered.
         */
        private long mCurrentSeekRangeEndUs = -1;
        private int mRemainingFrameCountNeeded;

        ExtractBeforeJob(int numFrames, long timeUs, long timeoutMs) {
            // extraction mode 2: before
            super(numFrames, timeUs, C.EXTRACTION_TIME_MODE_BEFORE_EXCLUSIVE, timeoutMs);
            Log.d(TAG, "ExtractBeforeJob");
            mCurrentSeekRangeEndUs = timeUs;
            mRemainingFrameCountNeeded = numFrames;
        }

        @Override
        protected void doCall() {
            Log.d(TAG, "ExtractBeforeJob doCall," +
                    "id/time/mode," +
                    Long.toHexString(id()) + "," +
                    mRequestedTimeUs + "," +
                    mExtractionMode);
            // Sync up seek times with original position.
            // Rewind enough time to cover requested image count.
            seekBackByFrames(mRequestedTimeUs, (int) mFrameCountLatch.getCount());
            // The latch still holds the full requested count here, so the first rewind covers
            // numFrames periods plus one.
            mExoPlayerController.resume();

            Log.d(TAG, "exiting doCall,id," + Long.toHexString(id()));
        }

        <T extends Comparable<? super T>> List<T> asSortedList(Collection<T> c) {
            // The copy is sorted, so the cache snapshot it came from is never reordered.
            List<T> list = new ArrayList<>(c);
            java.util.Collections.sort(list);
            return list;
        }

        // "frames" here actually mean the "number of periods"
        private void seekBackByFrames(long fromTimeUs, long offsetFrameCount) {
            Log.d(TAG, "seekBackByFrames, timeUs/offsetFrameCount," + fromTimeUs +
                    "," + offsetFrameCount);
            // Example: with a period of 20,000 us, fromTimeUs 1,000,000 and offsetFrameCount 3,
            // the rewind is 4 × 20,000 = 80,000 us and the seek goes to 920,000 us.
            long requestedSeekBackUs = (offsetFrameCount + 1) * mFramePeriodUs;
            long requestedSeekToTimeUs = fromTimeUs - requestedSeekBackUs;
            // A negative target is clamped to 0; seekTo then records 0 as the last seek time,
            // which postProcessImage treats as having reached the start.
            if (requestedSeekToTimeUs < 0) {
                Log.d(TAG, "clamping seekTime,old/new,"
                        + requestedSeekToTimeUs + ",0");
                requestedSeekToTimeUs = 0;
            }

            // Rewind enough time to cover requested image count.
            Log.d(TAG, "ExtractBeforeJob,reqtime/back/seek,"
                    + (fromTimeUs) + "," + requestedSeekBackUs + "," +
                    requestedSeekToTimeUs);
            seekTo(requestedSeekToTimeUs);
        }

        private void increaseFramePeriod() {
            final long oldFramePeriodUs = mFramePeriodUs;
            // After k retries the period is 2^k times the initial guess, e.g. 20,000 becomes
            // 40,000 and then 80,000 us.
            long newFramePeriodUs = mFramePeriodUs * 2;
            Log.d(TAG, "increaseFramePeriod,old/new,"
                    + oldFramePeriodUs + "," + newFramePeriodUs);
            mFramePeriodUs = newFramePeriodUs;
        }

        @Override
        protected void postProcessImage(ImageLruCache.ImageDescriptor desc) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            Log.d(TAG, "postProcessImage,id/lastseek/seekrangend/buftime,"
                    + Long.toHexString(id()) + "," + getLastSeekToUs() + "," +
                    mCurrentSeekRangeEndUs + "," + desc.timeUs);
            // Frames older than the range end are only buffered; the renderer is told to keep
            // decoding up to the range end, and frames are chosen only once one at or past that
            // end arrives.
            if (desc.timeUs < mCurrentSeekRangeEndUs) {
                // Wait until latest buffer time catches up to the requested time range.
                resumeRenderer(mRequestedFrameCount, mCurrentSeekRangeEndUs);
                return;
            }

            // The list is sorted ascending, so index 0 is the earliest frame still cached; desc is
            // in the cache on both paths from processBitmap, so the list is not empty here.
            List<Long> allKeys = asSortedList(mImageLruCache.snapshot().keySet());
            long earliestBufferedTimeUs = allKeys.get(0);
            int count = 0;
            boolean isStartBoundary = false;
            try {
                // Notify requested frame range to the left of current seek time.
                int endIdx = Collections.binarySearch(allKeys, mCurrentSeekRangeEndUs);
                Log.d(TAG, "reqtime/endIdx/keys," + mRequestedTimeUs + ","
                        + endIdx + "," + allKeys.toString());
                // Turns the search result into the index of the last key strictly before the range
                // end. With keys [100,200,300,400]: end 300 is found at 2, giving 1 (key 200); end
                // 250 returns -3, giving 1; end 50 returns -1, giving -1, so no key qualifies; an
                // end found at 0 also gives -1.
                if (endIdx >= 0) {
                    if (endIdx > 0) {
                        --endIdx;
                    } else {
                        endIdx = -1;
                    }
                } else {
                    endIdx = -endIdx - 2;
                    if (endIdx >= allKeys.size()) {
                        endIdx = allKeys.size() - 1;
                    }
                }
                // Take backward snapshot starting from seek time end.
                int keysPopulatedCount = endIdx + 1;
                if (keysPopulatedCount > 0) {
                    // Takes at most the remaining number of keys, counting back from endIdx.
                    // Example: endIdx 3 with 2 still needed gives startIdx 2 and count 4 - 2 = 2,
                    // so keys 2 and 3; if 6 are needed, startIdx is clamped to 0 and count is 4.
                    int startIdx = endIdx - mRemainingFrameCountNeeded + 1;
                    if (startIdx < 0) {
                        startIdx = 0;
                    }

                    // Pick from the left.
                    count = keysPopulatedCount - startIdx;
                    Long[] candidateKeyArray = allKeys.subList(startIdx, startIdx + count).toArray(new Long[0]);
                    Log.d(TAG, "start/end/avail/notif," + startIdx + "," + endIdx + "," + keysPopulatedCount + "," + count);

                    // Frames are delivered oldest first, and notifyOnImage removes each one from
                    // the cache, so later passes cannot pick it again.
                    for (Long key : candidateKeyArray) {
                        notifyOnImage(mImageLruCache.get(key));
                    }
                }

                // count is the number delivered in this pass; the finally block uses the same
                // value to count down the latch.
                mRemainingFrameCountNeeded -= count;

                // Compute new seek range boundaries, if any.
                Log.d(TAG, "time,orig/lastseek/newseek," + mRequestedTimeUs + "," +
                        getLastSeekToUs() + "," + earliestBufferedTimeUs);
                Log.d(TAG, "count,orig/needed," + mRequestedFrameCount + "," +
                        mRemainingFrameCountNeeded);
                Log.d(TAG, "keys," + allKeys.toString());
                // Seek further back when there are fewer decoded frames than requested,
                // unless the start of the movie has been reached.
                if (earliestBufferedTimeUs <= 0 ||
                    getLastSeekToUs() == 0) {
                    // Either the earliest cached frame is at time 0 or below, or the last rewind
                    // was clamped to 0, so no earlier frames can exist.
                    isStartBoundary = true;
                }

                // The new range end is the earliest buffered frame, so the next window only takes
                // frames older than any frame already held, and the rewind covers just the frames
                // still missing.
                if (mRemainingFrameCountNeeded > 0 && !isStartBoundary) {
                    increaseFramePeriod();
                    // Try seek further back. Assuming guess of period is correct.
                    mCurrentSeekRangeEndUs = earliestBufferedTimeUs;
                    seekBackByFrames(earliestBufferedTimeUs, mRemainingFrameCountNeeded);
                    resumeRenderer(mRemainingFrameCountNeeded, mCurrentSeekRangeEndUs);
                }
            } finally {
                Log.d(TAG, "countDown,avail/latch," + count + "," + mFrameCountLatch.getCount());
                // Runs even if selection throws; it counts down once per delivered frame and never
                // counts below zero.
                while (count-- > 0 && mFrameCountLatch.getCount() > 0) {
                    mFrameCountLatch.countDown();
                }

                if (isStartBoundary) {
                    Log.d(TAG, "isStartBoundary, earliest," + earliestBufferedTimeUs);
                    // At the start, the caller's wait ends with fewer frames than requested, after
                    // the boundary has been reported.
                    mImageObservable.notifyOnBoundaryStart(id());
                    // Unblock all.
                    unblockFrameCountLatch();
                }
            }
            Log.d(TAG, "end postProcessImage");
        }
    }

    /**
     * Shared job logic: it is the bitmap observer while it runs and the player's event listener;
     * call() sets up renderer state, seeks and then waits on mFrameCountLatch until enough frames
     * are delivered, an error occurs or the timeout expires.
     */
    abstract class ExtractJobBase extends JobBase implements ExoPlayer.Listener,
            IBitmapObserver {
        protected final long mRequestedTimeUs;
        protected final int mExtractionMode;
        private final File mJobDir;
        /**
         * Starts at the requested frame count; counting it down to zero releases the wait in
         * call().
         */
        protected final CountDownLatch mFrameCountLatch;
        private final long mTimeoutMs;
        private boolean mTimeoutOccurred;
        protected final int mRequestedFrameCount;
        /**
         * Stays -1 until the first seekTo, then holds the last requested seek time in
         * microseconds.
         */
        private long mLastSeekToUs = -1;

        protected ExtractJobBase(final int requestedFrameCount, final long requestedTimeUs,
                                 int extractionMode,
                                 long timeoutMs) {
            super(mRequestCounter.getAndIncrement());
            Log.d(TAG, "ExtractJobBase,id/time/count/timeout,"
                    + Long.toHexString(id()) + "," + requestedTimeUs + "," +
                    requestedFrameCount + "," + timeoutMs);
            mRequestedFrameCount = requestedFrameCount;
            mRequestedTimeUs = requestedTimeUs;
            mExtractionMode = extractionMode;
            mJobDir = new File(mCacheRootDir, Long.toHexString(id()));
            // CountDownLatch rejects a negative count with IllegalArgumentException; a count of 0
            // makes await return immediately.
            mFrameCountLatch = new CountDownLatch(requestedFrameCount);
            mTimeoutMs = timeoutMs;
        }

        @Override
        public Void call() throws InterruptedException {
            long callTimeMs;
            try {
                if (mExoPlayerController != null) {
                    Log.d(TAG, "resumeRenderer: count/time/mode,"
                            + mRequestedFrameCount + "," + mRequestedTimeUs + "," + mExtractionMode);
                    // Sends the renderer its frame count and time before the job seeks, and
                    // registers this job for player state and error events.
                    resumeRenderer(mRequestedFrameCount, mRequestedTimeUs);
                    mExoPlayerController.setOnPlayerEventListener(this);
                }
                // Make sure cache has enough room for requested number of frames.
                if (mRequestedFrameCount > mImageLruCache.maxSize()) {
                    // Grows the cache so it can hold every requested frame at once.
                    mImageLruCache.resize(mRequestedFrameCount);
                }

                // Installed before doCall resumes playback, so the first decoded frame already
                // reaches this job.
                mBitmapObserverHolder.set(this);
                mImageObservable.init(mRequestedFrameCount);
                doCall();

                Log.d(TAG, "mFrameCountLatch.await,timeout," + mTimeoutMs);
                // Not really accurate but will do.
                callTimeMs = SystemClock.elapsedRealtime();
                // A timeout of 0 or less waits without a limit.
                if (mTimeoutMs > 0) {
                    mTimeoutOccurred = !mFrameCountLatch.await(mTimeoutMs, TimeUnit.MILLISECONDS);

                    // await returns false when the time ran out before the latch reached zero.
                    if (mTimeoutOccurred) {
                        // Report timeout error (id 6)
                        mImageObservable.notifyOnError(id(), mRequestedTimeUs, IImageListener.ERROR_ID_REQUEST_TIMED_OUT, null);
                    }
                } else {
                    mFrameCountLatch.await();
                }
                callTimeMs = SystemClock.elapsedRealtime() - callTimeMs;
                Log.d(TAG, "after await,elapsed," + callTimeMs);
            } finally {
                // Detaches the job from the player and the renderer even when the wait is
                // interrupted, so later frames and events do not reach a finished job.
                if (mExoPlayerController != null) {
                    mExoPlayerController.setOnPlayerEventListener(null);
                }

                mBitmapObserverHolder.set(IBitmapObserver.EMPTY);
            }

            return null;
        }

        /**
         * At and after requests seek straight to the requested time; ExtractBeforeJob overrides
         * this to rewind first.
         */
        protected void doCall() {
            Log.d(TAG, "base doCall,id/time/mode,"
                    + Long.toHexString(id()) + "," +
                    mRequestedTimeUs + "," + mExtractionMode);
            seekTo(mRequestedTimeUs);
            mExoPlayerController.resume();

            Log.d(TAG, "exiting doCall,id," + Long.toHexString(id()));
        }

        protected void seekTo(long timeUs) {
            // The controller takes milliseconds, and the division truncates: 1,234,567 us seeks to
            // 1234 ms, while mLastSeekToUs keeps the exact microsecond value.
            final long requestedPosition = timeUs / 1000;
            mExoPlayerController.seekTo(requestedPosition);
            mLastSeekToUs = timeUs;
        }

        protected long getLastSeekToUs() {
            return mLastSeekToUs;
        }

        @Override
        public void processBitmap(Bitmap bitmap, int width, int height,
                                  Bitmap.Config config, long timeUs) {
            try {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                // Check cache in case requested frame has already been decoded ahead.
                ImageLruCache.ImageDescriptor desc;
                // A cache hit means this timestamp was already written to disk, so the existing
                // descriptor is used and nothing is written again.
                desc = mImageLruCache.get(timeUs);
                if (desc != null) {
                    Log.d(TAG, "processBitmap: cache hit,keys/time/desc,"
                            + mImageLruCache.snapshot().keySet().toString() + "," +
                            timeUs + "," +
                            desc.toString());
                    postProcessImage(desc);
                    return;
                }

                // Called on each cache miss; the directory is created on first use, and the
                // boolean result is ignored.
                mJobDir.mkdirs();
                File outFile = new File(mJobDir,
                        Long.toString(timeUs) + "." + mOutputFormat.getExtension());

                Log.d(TAG, "processBitmap: writeToDisk," + outFile.getPath());
                // The file is named "<timeUs>.<extension>" inside the job directory, so a
                // timestamp maps to a single file per job.
                Uri outUri = ImageUtil.writeToDisk(bitmap, mOutputFormat, mOutputQuality, outFile);
                ImageLruCache.ImageDescriptor newDesc = new ImageLruCache.ImageDescriptor(
                        timeUs, outUri, width, height);
                mImageLruCache.put(newDesc);
                postProcessImage(newDesc);
            } catch (Exception e) {
                // Any failure while writing or selecting is reported as a processing error and
                // releases the whole latch, so call() returns without waiting for the timeout.
                e.printStackTrace();
                mErrorId = IImageListener.ERROR_ID_ERROR_DURING_PROCESSING;
                mException = e;
                mImageObservable.notifyOnError(id(), timeUs, mErrorId, mException);
                unblockFrameCountLatch();
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d(TAG, "pwr/state," + playWhenReady + "," + playbackState);
            // Only the ended state is acted on; it reports the end boundary at the current
            // position but leaves the latch alone, so the wait continues until it is released or
            // times out.
            switch (playbackState) {
                // ExoPlayer ended state
                case ExoPlayer.STATE_ENDED:
                    Log.d(TAG, "ExoPlayer.STATE_ENDED");
                    mImageObservable.notifyOnBoundaryEnd(id(), mExoPlayerController.getCurrentPosition());
                    break;
            }
        }

        @Override
        public void onPlayWhenReadyCommitted() {
            Log.d(TAG, "onPlayWhenReadyCommitted,pwr," + mExoPlayerController.getPlayWhenReady());
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            Log.e(TAG, e.toString());

            mErrorId = IImageListener.ERROR_ID_ERROR_DURING_PROCESSING;

            // The error is reported as a resolution problem only when the direct cause is
            // GraphicsResolutionNotSupportedException; anything else counts as a processing error.
            Throwable cause = e.getCause();
            if (cause != null) {
                if (cause instanceof GraphicsResolutionNotSupportedException) {
                    Log.e(TAG, "ERROR_ID_RESOLUTION_NOT_SUPPORTED");
                    mErrorId = IImageListener.ERROR_ID_RESOLUTION_NOT_SUPPORTED;
                }
            }

            // The time is reported as 0 because a player error is not tied to one frame; the latch
            // is then released so the waiting call returns.
            mImageObservable.notifyOnError(id(), 0, mErrorId, e);
            unblockFrameCountLatch();
        }

        /**
         * Delivers each frame as soon as it arrives, tells the renderer how many are still needed
         * at the requested time, and then counts down once. Example: with a latch of 3, the
         * renderer is asked for 2 more and the latch drops to 2.
         */
        protected void postProcessImage(ImageLruCache.ImageDescriptor desc) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            Log.d(TAG, "base postProcessImage,id/time/latch,"
                    + Long.toHexString(id()) +  "," +
                    desc.timeUs + "," +
                    mFrameCountLatch.getCount());
            notifyOnImage(desc);
            // Never update seek position with the returned buffer time;
            // the requested time is used instead.
            resumeRenderer((int) mFrameCountLatch.getCount() - 1, mRequestedTimeUs);
            mFrameCountLatch.countDown();
            Log.d(TAG, "end postProcessImage,id/latch,"
                    + Long.toHexString(id()) +
                    "," + mFrameCountLatch.getCount());
        }

        /**
         * The job's own extraction mode is sent with every update; pauseRenderer sends a count and
         * time of 0.
         */
        protected void resumeRenderer(int count, long timeUs) {
            updateRendererState(count, timeUs, mExtractionMode);
        }

        protected void pauseRenderer() {
            updateRendererState(0, 0, mExtractionMode);
        }

        /**
         * The state goes to the video renderer through the controller as a message, not through a
         * direct call.
         */
        protected void updateRendererState(int count, long timeUs, int mode) {
            // message 100: update extraction state
            mExoPlayerController.sendMessageToVideoRenderer(
                    VideoFrameTrackRenderer.MSG_UPDATE_RENDERER_STATE,
                    new VideoFrameTrackRenderer.ExtractionState(count, timeUs, mode));
        }

        /**
         * Removing the entry after notifying means each frame is reported once and its cache slot
         * is freed.
         */
        protected void notifyOnImage(ImageLruCache.ImageDescriptor desc) {
            Log.d(TAG, "mImageObservable.notifyOnImage,id/desc," + Long.toHexString(id()) + "," + desc.toString());
            mImageObservable.notifyOnImage(id(), desc.uri, desc.outputFormat, desc.width, desc.height, desc.timeUs);
            mImageLruCache.remove(desc.timeUs);
        }

        protected void unblockFrameCountLatch() {
            Log.i(TAG, "unblockFrameCountLatch: count," + mFrameCountLatch.getCount());
            // Counts down to zero whatever the current count, ending the wait in call() no matter
            // how many frames arrived.
            while (mFrameCountLatch.getCount() > 0) {
                mFrameCountLatch.countDown();
            }
        }
    }

    private class VideoRendererListener implements IVideoSizeListener, IVideoStatusListener {
        @Override
        public void onDecoderInitializationError(Throwable decoderInitializationException,
                                                 String message, String decoderName,
                                                 String decoderAdditionalInfo) {
            Log.e(TAG, "onDecoderInitializationError");
            // No single job can be blamed, so the error goes out with id -1, and cancelling every
            // job is posted to mEventHandler to run on that handler's thread.
            mErrorId = 7;
            mException = new Exception(decoderInitializationException);
            // Unclear which (id) request failed - notify on global level.
            mImageObservable.notifyOnError(-1, 0, mErrorId, mException);
            mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    mJobManager.cancelAll();
                }
            });
        }

        @Override
        public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
            Log.d(TAG, "onDecoderInitialized," + (decoderName == null ? "null" : decoderName));
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        }

        @Override
        public void onDroppedFrames(int count, long elapsed) {
        }

        @Override
        public void onDrawnToSurface(Surface surface) {
        }
    }
}
