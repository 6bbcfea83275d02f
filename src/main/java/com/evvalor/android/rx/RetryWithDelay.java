/*
 * Retry handler for retryWhen: each error from the attempts stream becomes a timer of delayMillis
 * whose emission resubscribes the source, until maxRetries retries are used, after which the error
 * passes on.
 */
package com.evvalor.android.rx;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {
  private final int maxRetries;
  private final int delayMillis;
  /**
   * Stored on the instance and never reset, so the retry budget counts every error this object
   * sees across all streams that use it.
   */
  private int retryCount;

  public RetryWithDelay(int maxRetries, int delayMillis) {
    this.maxRetries = maxRetries;
    this.delayMillis = delayMillis;
  }

  @Override
  public Observable<?> call(Observable<? extends Throwable> observable) {
    return retryWithDelay(observable);
  }

  public Observable<?> retryWithDelay(Observable<? extends Throwable> attempts) {
    return attempts.flatMap(new Func1<Throwable, Observable<?>>() {
      @Override
      public Observable<?> call(Throwable throwable) {
        return nextDelay(throwable);
      }

      public Observable<?> nextDelay(Throwable throwable) {
        if (retryCount < maxRetries) {
          retryCount++;
          // When this Observable calls onNext, the original
          // Observable will be retried (i.e. re-subscribed).
          return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
        }

        // Max retries hit. Just pass the error along.
        return Observable.error(throwable);
      }
    });
  }
}
