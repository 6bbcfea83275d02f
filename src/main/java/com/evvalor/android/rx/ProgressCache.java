package com.evvalor.android.rx;

import com.google.common.collect.MapMaker;

import java.util.concurrent.ConcurrentMap;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * Stores a progress subject per index in a concurrent map.
 * Subclass this and provide your own getter with a desired index key type.
 * When a cache entry is created, it will be automatically removed by onError or onCompleted.
 *
 * @param <Index>    The type of index to cache on.
 * @param <Progress> The progress type that will be reported.
 */
public class ProgressCache<Index, Progress> {
  /**
   * Keyed by index. An entry exists from its creation until its subject errors or completes.
   */
  protected final ConcurrentMap<Index, BehaviorSubject<Progress>> entries = new MapMaker().makeMap();
  /**
   * Guards the check-then-create in getOrCreateSubject and the removals, so a removal cannot land
   * between the lookup and the put.
   */
  protected final Object lock = new Object();

  /**
   * Override this to supply the method of getting an existing entry from the cache.
   *
   * @param index Key
   * @return A subject if it exists, null otherwise
   */
  protected BehaviorSubject<Progress> getSubject(final Index index) {
    return entries.get(index);
  }

  /**
   * Override this to supply the method of creating a new entry.
   *
   * @param index Key to give the entry
   * @param progress Initial value, if available
   * @return A subject that will be used to broadcast updates
   */
  protected BehaviorSubject<Progress> createSubject(
      final Index index, final Progress progress) {
    BehaviorSubject<Progress> subject;

    // With no initial value the subject starts empty, so observers receive nothing until the first
    // publish.
    if (progress == null)
      subject = BehaviorSubject.create();
    else
      subject = BehaviorSubject.create(progress);

    // Emitted values are ignored. The Throwable and no-argument callbacks remove this index from
    // the map, so a later getOrCreateSubject for it builds a fresh subject.
    subject.subscribe(
        new Action1<Progress>() {
          @Override
          public void call(final Progress progress) {
            noop(progress);
          }
        },
        new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            removeOnError(index, throwable);
          }
        }, new Action0() {
          @Override
          public void call() {
            removeOnComplete(index);
          }
        });

    // Reached from getOrCreateSubject while lock is held; calling this from anywhere else loses
    // that guarantee.
    entries.put(index, subject);

    return subject;
  }

  private void removeOnError(Object index, Throwable throwable) {
    removeEntry((Index) index);
  }

  private void removeOnComplete(final Object index) {
    removeEntry((Index) index);
  }

  private void removeEntry(Index index) {
    synchronized (lock) {
      entries.remove(index);
    }
  }

  /**
   * Returns the cached subject if present; otherwise creates and stores one seeded with progress,
   * where null means no seed. Two threads asking for the same index get the same subject.
   */
  public BehaviorSubject<Progress> getOrCreateSubject(final Index index, final Progress progress) {
    synchronized (lock) {
      final BehaviorSubject<Progress> existingSubject = getSubject(index);

      if (existingSubject != null)
        return existingSubject;

      BehaviorSubject<Progress> newSubject = createSubject(index, progress);
      return newSubject;
    }
  }

  /**
   * Observe the published progress values for a particular index.
   *
   * @param index    Entry to observe.
   * @param progress Initial value, if available
   * @return New subscriber feed for progress entry
   */
  public Observable<Progress> observe(final Index index, final Progress progress) {
    return getOrCreateSubject(index, progress).asObservable();
  }

  public Observable<Progress> observe(final Index index) {
    return observe(index, null);
  }

  /**
   * Called by the processing for an index once per-progress is complete.
   *
   * @param index Entry to trigger this for.
   */
  public void complete(final Index index) {
    // An unknown or already removed index is a no-op. This lookup is not under lock.
    final BehaviorSubject<Progress> subject = getSubject(index);
    if (subject != null)
      subject.onCompleted();
  }

  /**
   * Fails the cache entry.
   *
   * @param index Entry to trigger this for.
   */
  public void fail(final Index index, final Throwable throwable) {
    final BehaviorSubject<Progress> subject = getSubject(index);
    if (subject != null)
      subject.onError(throwable);
  }

  /**
   * Called by the processing for an index once for progress update.
   * This will also create a cache entry if one does not exist yet.
   *
   * @param index    Entry to trigger this for.
   * @param progress Progress instance to publish.
   */
  public void publish(final Index index, final Progress progress) {
    // A missing entry is created first, so a value published for a new index is not dropped.
    final BehaviorSubject<Progress> subject = getOrCreateSubject(index, progress);
    subject.onNext(progress);
  }

  private static void noop(Object nada) {
  }
}
