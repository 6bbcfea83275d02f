/*
 * Runs upload tasks on a fixed-size thread pool and registers each task as the callback on its own
 * future, so the task's onSuccess or onFailure fires when its call() finishes.
 */
package com.evvalor.cloudsdk.storage.upload;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executors;

public class TaskExecutor {

    private ListeningExecutorService executor;
    public TaskExecutor(int poolSize) {
        executor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(poolSize));
    }

    public void submit(BaseUploadTask task) {
        ListenableFuture<UploadItem> future = executor.submit(task);
        Futures.addCallback(future, task);
    }
}
