/*
 * Callback with one no-argument method, run by ActionRunner when non-null.
 */
package com.evvalor.androideye;

public interface Action {
    void perform();
}
