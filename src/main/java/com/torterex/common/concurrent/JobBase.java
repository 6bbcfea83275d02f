/*
 * Base for jobs that run as Callable<Void> on an executor. JobManager.enqueueJob submits the job
 * and passes the resulting Future back through setFuture; after that, cancel and get act on that
 * Future. Until the Future is set, cancel only raises the volatile mCancelRequested flag, and get
 * returns at once.
 */
package com.torterex.common.concurrent;

import com.torterex.common.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@Deprecated
public abstract class JobBase implements Callable<Void> {
  @SuppressWarnings("unused")
  private static final String TAG = JobBase.class.getSimpleName();

  private final long mId;
  protected Future<Void> mTask;
  /**
   * Volatile so that a thread running the job sees a cancel request written by another thread.
   */
  protected volatile boolean mCancelRequested;

  protected JobBase(long id) {
    mId = id;
  }

  public long id() {
    return mId;
  }

  /**
   * The flag is set before the null check, so the request is recorded even when no Future exists
   * yet; mayInterruptIfRunning interrupts a call() already in progress.
   */
  public void cancel() {
    mCancelRequested = true;
    if (mTask == null) {
      Log.i(TAG, "null task, nothing to cancel");
      return;
    }
    mTask.cancel(true /*mayInterruptIfRunning*/);
  }

  public void get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
      TimeoutException {
    if (mTask == null) {
      Log.i(TAG, "null task, nothing to get");
      return;
    }
    // The Void result is discarded; if the task was cancelled, Future.get throws
    // CancellationException.
    mTask.get(timeout, unit);
  }

  /**
   * Called by JobManager with the future of the submitted job.
   * 
   * @param future
   *          the future returned by the executor
   */
  void setFuture(Future<Void> future) {
    mTask = future;
  }
}
