package com.torterex.common.contract;

/**
 * Single-method callback that takes one value and returns nothing. IFunc is the counterpart that
 * returns a value.
 */
public interface IAction<T> {
  /**
   * Callback that performs an action with the given value.
   * 
   * @param t
   *          the value to act on
   */
  void execute(T t);
}
