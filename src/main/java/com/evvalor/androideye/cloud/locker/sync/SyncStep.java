package com.evvalor.androideye.cloud.locker.sync;

/**
 * An individual sync step that knows its priority and subtasks (if any).
 */
public interface SyncStep extends Runnable {

  /**
   * The priority of this step.
   *
   * @return The priority of this step.
   */
  long getPriority();

  /**
   * Each step in a sync process should be able to determine if more tasks are required. If they are, all of the
   * necessary tasks should be returned. If not, an empty collection should be returned.
   *
   * @return The further steps this step requires.
   */
  Iterable<? extends SyncStep> getSubtasks();
}
