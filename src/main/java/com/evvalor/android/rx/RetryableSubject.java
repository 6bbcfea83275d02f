package com.evvalor.android.rx;

import rx.Observable;
import rx.Observer;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

/**
 * A subject that can restart itself on error.
 *
 * @param <T> The generic type of the pipeline
 */
public class RetryableSubject<T> implements Observer<T> {
  private BehaviorSubject<T> subject = null;

  /**
   * Creates the subject lazily and swaps in a fresh one once the old one has failed. Synchronized so
   * concurrent callers get one instance.
   */
  private synchronized BehaviorSubject<T> currentSubject() {
    if (subject == null || subject.hasThrowable())
      subject = BehaviorSubject.create();

    return subject;
  }

  public Observable<T> retryWith(final Action1<Throwable> onError, final Observable.Transformer<T, T> retryPipeline) {
    return currentSubject()
        .asObservable()
        .compose(retryPipeline)
        .onErrorResumeNext(new Func1<Throwable, Observable<T>>() {
          @Override
          public Observable<T> call(Throwable throwable) {
            return handleError(onError, retryPipeline, throwable);
          }
        });
  }

  /**
   * Runs the caller's callback, then rebuilds the chain through retryWith, which goes through
   * currentSubject again. There is no retry limit: each error repeats this.
   */
  private Observable handleError(Action1 onError, Observable.Transformer<T, T> retryPipeline, Throwable throwable) {
    onError.call(throwable);
    return retryWith(onError, retryPipeline);
  }

  /**
   * Call the subject's onCompleted method.
   */
  @Override
  public void onCompleted() {
    currentSubject().onCompleted();
  }

  /**
   * Call the subject's onError method.
   *
   * @param throwable Exception to emit
   */
  @Override
  public void onError(Throwable throwable) {
    currentSubject().onError(throwable);
  }

  /**
   * Call the subject's onNext method.
   *
   * @param t Value to publish
   */
  @Override
  public void onNext(T t) {
    // Goes through currentSubject, so after a replacement, values reach the new subject.
    currentSubject().onNext(t);
  }
}
