package com.torterex.common.contract;

/**
 * Observer callback that receives the changed data as its only argument.
 */
public interface IObserver<T extends Object> {
  /**
   * 
   * @param data
   *          description of the changed data
   */
  void notifyChange(T data);
}
