/*
 * An AsyncTask that passes its lifecycle on to registered listeners. Before the background work
 * starts, only listeners that are PreExecuteCallbacks are told. Afterwards every listener gets the
 * result in the order it was registered. The constructor, addListener and listen all add to one
 * shared list.
 */
package com.evvalor.utilities.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CallbackAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private final List<Callback<? super Result>> listeners = new ArrayList<>();

    public CallbackAsyncTask(Callback<? super Result>... listeners) {
        Collections.addAll(this.listeners, listeners);
    }

    public void addListener(Callback<Result> listener) {
        listeners.add(listener);
    }

    /**
     * Returns this so several listeners can be chained before execute.
     */
    public CallbackAsyncTask<Params, Progress, Result> listen(Callback<Result> listener) {
        addListener(listener);
        return this;
    }

    @Override
    public void onPreExecute() {
        for (Callback<? super Result> listener : listeners) {
            if (listener instanceof PreExecuteCallback) {
                PreExecuteCallback<Result> pre = (PreExecuteCallback<Result>) listener;
                pre.onPreExecute();
            }
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // A cancelled task skips every listener, so callbacks get no result after a cancel.
        if (!isCancelled()) {
            for (Callback<? super Result> listener : listeners) {
                listener.onResult(result);
            }
        }
    }
}
