package com.evvalor.androideye.cloud.locker.sync;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.utilities.DebugLogger;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A base class for {@link SyncStep}s. A task either overrides run (the steps of a backup run) or
 * only doWork (a piece of backup work that a screen starts on its own, see start).
 */
public abstract class SyncTask implements SyncStep {

  /**
   * Tasks started on their own run one after another, off the main thread.
   */
  private static final ExecutorService STARTED = Executors.newSingleThreadExecutor();

  private final long priority;

  /**
   * Every task made this way has the same maximum priority, so none ranks above another.
   */
  public SyncTask() {
    this(Long.MAX_VALUE);
  }

  /**
   * @param priority Lower values run first in a backup run.
   */
  public SyncTask(long priority) {
    this.priority = priority;
  }

  @Override public long getPriority() {
    return priority;
  }

  /**
   * The work of a task that does not override run.
   */
  public void doWork() {
  }

  @Override public void run() {
    doWork();
  }

  /**
   * No further steps unless a subclass plans some.
   */
  @Override public Iterable<? extends SyncStep> getSubtasks() {
    return Collections.emptyList();
  }

  /**
   * Runs this task, then its subtasks, in the background.
   *
   * @param activity The screen that started the task, or null; the work does not depend on it.
   */
  public void start(FragmentActivity activity) {
    STARTED.execute(() -> runWithSubtasks(this));
  }

  private static void runWithSubtasks(SyncStep step) {
    try {
      step.run();
      for (SyncStep subtask : step.getSubtasks()) {
        runWithSubtasks(subtask);
      }
    } catch (RuntimeException e) {
      DebugLogger.logErrorWithThrowable(SyncTask.class, e, "Failed running %s", step);
    }
  }
}
