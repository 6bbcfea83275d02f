/*
 * Shared base for upload work that runs as a Callable on an executor and receives its own outcome
 * as a Guava FutureCallback, then passes it on to registered TransferListeners. Cancel and fail
 * requests only set volatile flags, so subclasses must call checkStatus during their work for them
 * to take effect; at that point cancel handlers run and an exception ends the task. Handler and
 * listener lists are unsynchronized ArrayLists iterated on the worker and callback threads.
 */
package com.evvalor.cloudsdk.storage.upload;

import com.google.common.util.concurrent.FutureCallback;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.TaskFailedException;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

public abstract class BaseUploadTask implements FutureCallback<UploadItem>, Callable<UploadItem> {

    protected final Authenticator account;
    protected final UploadItem item;
    protected final ArrayList<AuthorizationHandler> startHandlers = new ArrayList<>();
    protected final ArrayList<AuthorizationHandler> cancelHandlers = new ArrayList<>();
    private ArrayList<TransferListener> listeners;
    /**
     * Volatile so that a write from cancel() or fail() on one thread is seen by checkStatus on the
     * worker thread.
     */
    protected volatile boolean cancelRequested = false;
    protected volatile boolean failRequested = false;
    /**
     * Set by notifyPaused and cleared when the future completes either way; TaskManager.startTask
     * reads it to decide whether a new task for the same id replaces this one.
     */
    private boolean paused = false;

    public BaseUploadTask(Authenticator account, UploadItem uploadItem) {
        this.account = account;
        item = uploadItem;
        this.listeners = new ArrayList<>();
    }

    protected abstract UploadItem getResult();

    protected void notifyFailure(UploadItem item, Throwable throwable) {
        for (TransferListener listener: listeners) {
            listener.onFailure(item, throwable);
        }
    }

    protected void notifySuccess(UploadItem item) {
        for(TransferListener listener :  listeners) {
            listener.onSuccess(item);
        }
    }

    protected void notifyPaused(UploadItem item) {
        paused = true;
        for(TransferListener listener : listeners) {
            listener.onPaused(item);
        }
    }

    public void addListener(TransferListener listener) {
        this.listeners.add(listener);
    }

    public void addStartHandler(AuthorizationHandler handler) {
        this.startHandlers.add(handler);
    }

    public void addCancelHandler(AuthorizationHandler handler){
        this.cancelHandlers.add(handler);
    }

    /**
     * Returns the subclass's current result at once; the running work stops only when its next
     * checkStatus call sees the flag.
     */
    public UploadItem cancel() {
        cancelRequested = true;
        return getResult();
    }

    public UploadItem fail() {
        failRequested = true;
        return getResult();
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onSuccess(UploadItem result) {
        paused = false;
        notifySuccess(result);
    }

    @Override
    public void onFailure(Throwable t) {
        paused = false;
        // Uses getResult because a failed future carries no item to report.
        notifyFailure(getResult(), t);
    }

    protected void checkStatus() throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException, TaskFailedException, UnexpectedStatusException {
        // Cancellation wins over failure: if both flags are set, cancel handlers run and
        // CancellationException is thrown. A handler that throws ends the loop, and its exception
        // propagates in place of the CancellationException.
        if (cancelRequested) {
        	for (AuthorizationHandler cancelHandler : cancelHandlers) {
        		cancelHandler.authorize(this.account, this.item);
        	}
            throw new CancellationException();
        }

        if(failRequested) {
            throw new TaskFailedException();
        }
    }
}
