/*
 * Callback with one completion notification, onComplete.
 */
package com.evvalor.androideye.store;

public interface DismissListener {

  void onComplete();
}
