/*
 * Contract for adding and removing observers of type T.
 */
package com.torterex.common.contract;

public interface IObservable<T extends Object> {
  void registerObserver(T observer);

  void unregisterObserver(T observer);
}
