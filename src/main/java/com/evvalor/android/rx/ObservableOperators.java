package com.evvalor.android.rx;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func2;
import rx.internal.operators.OperatorScan;

public class ObservableOperators {
  private static Integer increment(Integer previous, Object ignored) {
    return previous + 1;
  }

  /**
   * Emits a running count of items. As a seeded scan it emits the seed first, so three items
   * produce 0, 1, 2, 3.
   */
  public static <T> Observable.Operator<Integer, T> count() {
    return new OperatorScan<Integer, T>(0, new Func2<Integer, Object, Integer>() {
      @Override
      public Integer call(Integer integer, Object o) {
        return increment(integer, o);
      }
    });
  }

  /**
   * Returns an operator that passes on all of the items emitted by the source, or emits a {@code NullPointerException}
   * if the source emits a {@code null} value.
   *
   * @param <T>    The type of object being emitted
   * @return an operator that passes on all of the items emitted by the source, or emits a {@code NullPointerException}
   * if the source emits a {@code null} value.
   */
  public static <T> Observable.Operator<T, T> failOnNull() {
    // One NullPointerException is created per call here and reused for every subscription to the
    // returned operator.
    return errorOnMatch(Predicates.<T>isNull(), new NullPointerException("Observable emitted a null value"));
  }

  /**
   * Return an operator that passes on the source elements as long as they do not match the predicate.
   * When a source element matches the predicate, the resulting observable will error with the provided Throwable.
   *
   * @param predicate       An element filter
   * @param errorToEmitWith The error to emit when the predicate matches
   * @return An operator that emits the provided error on predicate match
   */
  public static <T> Observable.Operator<T, T> errorOnMatch(
      final Predicate<T> predicate, final Throwable errorToEmitWith) {
    return new Observable.Operator<T, T>() {
      @Override
      public Subscriber<? super T> call(Subscriber<? super T> subscriber) {
        return emitErrorOnMatch(predicate, errorToEmitWith, subscriber);
      }
    };
  }

  /**
   * After the first match the flag swallows every later item, error and completion, so downstream
   * sees exactly one terminal event: the supplied throwable.
   */
  private static Subscriber emitErrorOnMatch(
      final Predicate predicate, final Throwable throwable, final Subscriber subscriber) {
    return new Subscriber(subscriber) {
      boolean errored = false;

      @Override
      public void onCompleted() {
        if (!errored)
          subscriber.onCompleted();
      }

      @Override
      public void onError(Throwable e) {
        if (!errored)
          subscriber.onError(e);
      }

      @Override
      public void onNext(Object item) {
        if (!errored) {
          // The matching item itself is never forwarded.
          if (predicate.apply(item)) {
            subscriber.onError(throwable);
            errored = true;
          } else {
            subscriber.onNext(item);
          }
        }
      }
    };
  }
}
