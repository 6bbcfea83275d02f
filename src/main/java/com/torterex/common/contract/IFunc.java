/*
 * Callback that takes no argument and returns a T.
 */
package com.torterex.common.contract;

public interface IFunc<T> {
  T execute();
}
