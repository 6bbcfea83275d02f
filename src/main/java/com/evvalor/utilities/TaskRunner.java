package com.evvalor.utilities;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The executor that AsyncTasks run on: a fixed pool of threads, or AsyncTask's own pool for
 * DEFAULT.
 */
public class TaskRunner {

    public static final TaskRunner DEFAULT = new TaskRunner(AsyncTask.THREAD_POOL_EXECUTOR);

    private final Executor executor;

    public TaskRunner(int poolSize) {
        this(Executors.newFixedThreadPool(poolSize));
    }

    private TaskRunner(Executor executor) {
        this.executor = executor;
    }

    @SafeVarargs
    public static <T> void executeOnPool(TaskRunner runner, AsyncTask<T, ?, ?> task, T... params) {
        task.executeOnExecutor(runner.executor, params);
    }

    /**
     * Runs the task on AsyncTask's own pool.
     */
    @SafeVarargs
    public static <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
        executeOnPool(DEFAULT, task, params);
    }
}
