/*
 * Base class for extracting image frames from a media URI. Public calls post their work to a
 * Handler on the constructing thread, so job manager, error state and observers change only on
 * that thread. Jobs then run one at a time on a single worker thread through a JobManager. prepare
 * must run first: it creates the manager, queues deletion of the cache root and calls the
 * subclass's doPrepare. Frame requests build jobs through abstract factories; results and errors
 * reach listeners through ImageObservable. reset drops listeners, cancels jobs and queues a job
 * that runs doReset and then reports completion.
 */
package com.torterex.media;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;

import com.torterex.common.GPFileUtil;
import com.torterex.common.Log;
import com.torterex.common.concurrent.JobBase;
import com.torterex.common.concurrent.JobManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public abstract class ImageExtractorBase implements IImageExtractor {
    /**
     * Name of the cache subdirectory and of the worker thread.
     */
    private static final String IMAGE_EXT_DIR_NAME = "gpimageext";
    public static final int DEFAULT_IMAGE_QUALITY = 80;
    public static final ImageOutputFormat DEFAULT_IMAGE_OUTPUT_FORMAT = ImageOutputFormat.JPEG;
    private static final String TAG = ImageExtractorBase.class.getSimpleName();

    protected final ImageObservable mImageObservable;
    protected final WeakReference<Context> mContextRef;

    private final ExecutorService mExecutor;
    protected final Handler mEventHandler;
    protected final File mCacheRootDir;
    protected JobManager<JobBase> mJobManager;
    protected int mErrorId;
    protected Exception mException;

    public ImageExtractorBase(Context context) {
        mContextRef = new WeakReference<>(context);
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache directory is used instead.
        File appCacheRootDir = (context.getExternalCacheDir() != null) ? context.getExternalCacheDir() : context.getCacheDir();
        mCacheRootDir = new File(appCacheRootDir, IMAGE_EXT_DIR_NAME);
        mCacheRootDir.mkdirs();

        // Binds to the Looper of the constructing thread, so the constructor needs a thread with a
        // Looper; runnables posted here run there in posting order.
        mEventHandler = new Handler();
        mImageObservable = new ImageObservable(mEventHandler);
        // A single worker thread runs queued jobs strictly in order, so the cleanup job queued by
        // prepare runs before any frame job.
        mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, IMAGE_EXT_DIR_NAME);
            }
        });
    }

    @Override
    public void setOutputFormat(ImageOutputFormat outputFormat) {
        // default implementation does not support any output image formats
        // override and handle if your derived implementation supports format selection
    }

    @Override
    public void setOutputQuality(int quality) {
        // default implementation does not support any output image quality
        // override and handle if your derived implementation supports quality selection
    }

    @Override
    public void registerObserver(final IImageListener listener) {
        // Registration is posted so the observer list only changes on the handler thread, after
        // notifications posted earlier.
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                mImageObservable.registerObserver(listener);
                Log.d(TAG, "registerObserver obs count," + mImageObservable.getObservers().size());
            }
        });
    }

    @Override
    public void unregisterObserver(final IImageListener listener) {
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                mImageObservable.unregisterObserver(listener);
                Log.d(TAG, "unregisterObserver obs count," + mImageObservable.getObservers().size());
            }
        });
    }

    @Override
    public void prepare(final Uri uri) {
        prepare(uri, C.OUTPUT_WIDTH_SAME_AS_SOURCE, C.OUTPUT_HEIGHT_SAME_AS_SOURCE, C.CLIP_LENGTH_SAME_AS_SOURCE);
    }

    @Override
    public void prepare(final Uri uri, final int maxWidth, final int maxHeight, final long clipLengthUs) {
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "prepare, isPrepared," + uri.getPath() + "," + isPrepared());
                    // Clears error state left by an earlier attempt before this one is judged.
                    mErrorId = IImageListener.ERROR_ID_NONE;
                    mException = null;
                    // A second prepare without a reset keeps the existing manager and reports
                    // ALREADY_PREPARED with job id 0.
                    if (isPrepared()) {
                        mErrorId = IImageListener.ERROR_ID_ALREADY_PREPARED;
                        mImageObservable.notifyOnError(0L, 0L, mErrorId, mException);
                        return;
                    }
                    // Each prepare gets a new manager, and its first job deletes the whole cache
                    // root, removing files from any earlier session.
                    mJobManager = new JobManager<JobBase>(mExecutor);
                    mJobManager.enqueueJob(new CleanupRootJob());
                    doPrepare(uri, maxWidth, maxHeight, clipLengthUs);
                } catch (Exception e) {
                    // On failure, queued work is cancelled and a ResetJob with no listener still
                    // runs doReset. NOT_PREPARED is recorded so verifyRequestParameters rejects
                    // later requests.
                    cancelJobsAndReset(null);
                    mErrorId = IImageListener.ERROR_ID_NOT_PREPARED;
                    mException = e;
                    mImageObservable.notifyOnError(0L, 0L, mErrorId, mException);
                }
            }
        });
    }

    @Override
    public void reset(final IResetListener resetListener) {
        Log.d(TAG, "reset");
        // Posted, so the reset runs after any prepare or enqueue posted before it.
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                resetInternal(resetListener);
            }
        });
    }

    /**
     * Called on the worker thread from ResetJob, after earlier jobs have been cancelled.
     */
    protected void doReset() {
        // does nothing by default. override in derived classes to provide synchronous reset work
    }

    private void resetInternal(IResetListener resetListener) {
        Log.d(TAG, "resetInternal");
        mErrorId = IImageListener.ERROR_ID_NONE;
        mException = null;
        // Listeners are removed at once and get no further images or errors; the reset listener is
        // told separately by ResetJob.
        mImageObservable.unregisterAll();
        cancelJobsAndReset(resetListener);
    }

    private void cancelJobsAndReset(IResetListener resetListener) {
        // Without a manager, no ResetJob is queued and the reset listener's onResetDone is not
        // called.
        if (mJobManager != null) {
            mJobManager.cancelAll();
            // Queued after cancelAll, so on the single worker it comes after any job already
            // running.
            mJobManager.enqueueJob(new ResetJob(resetListener));
        }
    }

    @Override
    public File getCacheRootDir() {
        return mCacheRootDir;
    }

    @Override
    public void cancelAll() {
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mJobManager != null) {
                    mJobManager.cancelAll();
                }
            }
        });
    }

    @Override
    public void cancel(final int jobId) {
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no manager the job is null, but the job's output directory is still
                // deleted.
                JobBase job = (mJobManager != null) ? mJobManager.cancelJob(jobId) : null;
                File jobDir = getJobOutputDir(jobId);
                new CleanupTask(job, jobDir).execute();
            }
        });
    }

    /**
     * One directory per job, named by its decimal id; job 42 maps to <cache root>/42.
     */
    protected File getJobOutputDir(long jobId) {
        return new File(getCacheRootDir(), Long.toString(jobId));
    }

    /**
     * Returns the id at once, while the job is queued later on the handler thread; a later failure
     * reaches listeners under that id.
     */
    protected long enqueueJob(final JobBase job) {
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The subclass's isPrepared is checked when the posted runnable runs. With the
                    // default false, every job is rejected.
                    if (!isPrepared()) {
                        mErrorId = IImageListener.ERROR_ID_NOT_PREPARED;
                        mException = new IOException("ImageExtractor.enqueueJob");
                        mImageObservable.notifyOnError(job.id(), 0L, mErrorId, mException);
                        return;
                    }

                    mJobManager.enqueueJob(job);
                    Log.d(TAG, "enqueueJob,jobid," + Long.toHexString(job.id()));
                } catch (Exception e) {
                    mErrorId = IImageListener.ERROR_ID_ERROR_DURING_REQUEST_QUEUE;
                    mException = e;
                    mImageObservable.notifyOnError(job.id(), 0L, mErrorId, mException);
                }
            }
        });
        return job.id();
    }

    @Override
    public long getFramesAt(final long timeUs, final int count) {
        return getFramesAt(timeUs, count, IImageExtractor.TIMEOUT_NONE);
    }

    @Override
    public long getFramesAt(final long timeUs, final int count, final long timeoutMs) {
        // Rejected parameters return -1 and no job is created.
        if (!verifyRequestParameters(timeUs, count)) {
            return -1L;
        }
        final JobBase job = createGetFramesAtJob(timeUs, count, timeoutMs);
        return enqueueJob(job);
    }

    @Override
    public long getFramesAfter(final long timeUs, final int count) {
        return getFramesAfter(timeUs, count, IImageExtractor.TIMEOUT_NONE);
    }

    @Override
    public long getFramesAfter(final long timeUs, final int count, final long timeoutMs) {
        if (!verifyRequestParameters(timeUs, count)) {
            return -1L;
        }
        final JobBase job = createGetFramesAfterJob(timeUs, count, timeoutMs);
        return enqueueJob(job);
    }

    @Override
    public long getFramesBefore(final long timeUs, final int count) {
        return getFramesBefore(timeUs, count, IImageExtractor.TIMEOUT_NONE);
    }

    @Override
    public long getFramesBefore(final long timeUs, final int count, final long timeoutMs) {
        if (!verifyRequestParameters(timeUs, count)) {
            return -1L;
        }
        final JobBase job = createGetFramesBeforeJob(timeUs, count, timeoutMs);
        return enqueueJob(job);
    }

    /**
     * Runs synchronously on the calling thread. For example, timeUs 0 with count 1 passes, while
     * count 0 or timeUs -1 is only logged. NOT_PREPARED stays set after a failed prepare or a
     * failed enqueue until prepare or reset clears it. While set, every request fails and
     * listeners are told again with job id 0 and the requested time.
     */
    private boolean verifyRequestParameters(long timeUs, int count) {
        if (timeUs < 0) {
            Log.e(TAG, "invalid time," + timeUs);
            return false;
        }

        if (count <= 0) {
            Log.e(TAG, "invalid count," + count);
            return false;
        }

        if (mErrorId == IImageListener.ERROR_ID_NOT_PREPARED) {
            mImageObservable.notifyOnError(0L, timeUs, mErrorId, mException);
            return false;
        }

        mErrorId = IImageListener.ERROR_ID_NONE;
        mException = null;
        return true;
    }

    protected abstract void doPrepare(Uri uri, int maxWidth, int maxHeight, long clipLengthUs);

    protected abstract JobBase createGetFramesAtJob(long timeUs, int count, long timeoutMs);

    protected abstract JobBase createGetFramesAfterJob(long timeUs, int count, long timeoutMs);

    protected abstract JobBase createGetFramesBeforeJob(long timeUs, int count, long timeoutMs);

    /**
     * Default reports not prepared; subclasses override once doPrepare has succeeded.
     */
    protected boolean isPrepared() {
        return false;
    }

    /**
     * Runs on an AsyncTask background thread. It waits briefly for a cancelled job, then deletes
     * that job's output directory.
     */
    private static class CleanupTask extends AsyncTask<Void, Void, Void> {
        private final JobBase mJob;
        private final File mJobDir;

        CleanupTask(JobBase job, File jobDir) {
            mJob = job;
            mJobDir = jobDir;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (mJob != null) {
                    // One-second bounded wait. Any exception from the wait is only printed, and
                    // the finally block still deletes the directory.
                    mJob.get(1L, TimeUnit.SECONDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.d(TAG, "delete: " + mJobDir.toString());
                GPFileUtil.deleteFile(mJobDir);
            }
            return null;
        }
    }

    /**
     * Fixed id -1. It deletes the directory returned by getCacheRootDir when the job was built.
     */
    private class CleanupRootJob extends JobBase {
        private final File mClipRootDir;

        protected CleanupRootJob() {
            super(-1L);
            mClipRootDir = getCacheRootDir();
        }

        @Override
        public Void call() {
            Log.d(TAG, "delete: " + mClipRootDir.getPath());
            GPFileUtil.deleteFile(mClipRootDir);
            return null;
        }
    }

    private class ResetJob extends JobBase {
        /**
         * Held strongly, so the listener stays alive until the reset completes.
         */
        private final IResetListener mResetListener;

        ResetJob(IResetListener resetListener) {
            // The id is the negated uptime in milliseconds; at 123456 ms the id is -123456.
            super(-SystemClock.elapsedRealtime());
            mResetListener = resetListener;
        }

        @Override
        public Void call() {
            final long tBeg = SystemClock.elapsedRealtime();
            // Subclass reset work runs here on the worker thread, timed for the log.
            doReset();
            final long tEnd = SystemClock.elapsedRealtime();
            Log.d(TAG, "doReset: elapsed," + (tEnd - tBeg));

            // The completion callback is posted back so onResetDone runs on the handler thread,
            // like the other callbacks.
            mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    IResetListener resetListener = mResetListener;
                    if (resetListener != null) {
                        resetListener.onResetDone();
                    }
                }
            });

            return null;
        }
    }
}
