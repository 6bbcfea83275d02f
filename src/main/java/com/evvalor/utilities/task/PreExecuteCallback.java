/*
 * A Callback that is also told, through onPreExecute, before the task's background work starts.
 */
package com.evvalor.utilities.task;

public interface PreExecuteCallback<Result> extends Callback<Result> {
    void onPreExecute();
}
