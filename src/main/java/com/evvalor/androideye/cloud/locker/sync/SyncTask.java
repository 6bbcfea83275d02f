package com.evvalor.androideye.cloud.locker.sync;

/**
 * A base class for {@link SyncStep}s that gives every step the highest priority.
 */
public abstract class SyncTask implements SyncStep {

  /**
   * Every task returns the same maximum, so unless a subclass overrides this, priority never ranks
   * one task above another.
   */
  @Override public long getPriority() {
    return Long.MAX_VALUE;
  }
}
