package com.torterex.common.concurrent;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Manages jobs in progress. Helper class that is instantiated with an executor
 * service, to which the jobs are submitted. release() shuts the executor down.
 */
@Deprecated
public class JobManager<T extends JobBase> {
  // Concurrent map. Maps a job id to its job, so that several threads can
  // read and write it at the same time.
  private Map<Long, T> mJobs = new ConcurrentHashMap<Long, T>();
  /**
   * Held weakly, so this manager does not keep the executor alive. Once it is collected,
   * enqueueJob and release silently do nothing.
   */
  protected final WeakReference<ExecutorService> mExecutorRef;

  public JobManager(ExecutorService executorService) {
    mExecutorRef = new WeakReference<ExecutorService>(executorService);
  }

  public void release() {
    ExecutorService executor = mExecutorRef.get();
    if (executor == null) {
      return;
    }
    executor.shutdownNow();
  }

  public void enqueueJob(T t) {
    ExecutorService e = mExecutorRef.get();
    if (e == null) {
      return;
    }
    // The job is put in the map before submit. Its future is attached only after submit returns,
    // so a cancel in that gap only sets the flag.
    mJobs.put(t.id(), t);
    t.setFuture(e.submit(t));
  }

  @SuppressWarnings("unchecked")
  public T cancelJob(long id) {
    T t = mJobs.remove(id);
    if (t != null) {
      t.cancel();
    }
    return t;
  }

  /**
   * Unlike cancelJob, this leaves every job in the map.
   */
  public void cancelAll() {
    JobBase[] jobs = mJobs.values().toArray(new JobBase[0]);
    int size = jobs.length;
    for (int i = 0; i < size; i++) {
      jobs[i].cancel();
    }
  }
}
