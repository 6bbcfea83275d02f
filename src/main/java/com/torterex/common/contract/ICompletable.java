package com.torterex.common.contract;

/**
 * Told once that the thing it waits on has completed.
 */
public interface ICompletable {
    void onComplete();
}
