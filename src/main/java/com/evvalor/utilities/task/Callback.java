/*
 * Receives a task's result; CallbackAsyncTask calls onResult once the task completes.
 */
package com.evvalor.utilities.task;

public interface Callback<T> {
    void onResult(T result);
}
