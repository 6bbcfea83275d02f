package com.evvalor.utilities;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Facilitates the handling of AsyncTasks by the creator.<br>
 * Keeps track of handles so they can be easily cancelled when no longer needed.
 * <p>
 * AsyncTask instances are only stored by WeakReference.
 */
public class AsyncTaskManager {

    /**
     * All task handles registered with this manager
     */
    private final ArrayList<WeakReference<AsyncTask<?, ?, ?>>> tasks = new ArrayList<>();

    /**
     * The executor used to run the tasks of this manager
     */
    private final TaskRunner executor;

    /**
     * Create a new AsyncTaskManager that controls task execution directly using the given thread pool size.
     *
     * @param thread_pool_size the number of threads in the thread pool.
     */
    public AsyncTaskManager(final int thread_pool_size) {
        /*
         * If a thread pool size is specified, override the default executor with a custom one.
         */
        if (thread_pool_size > 0) {
            // A positive size gets a dedicated TaskRunner; zero or a negative size shares
            // TaskRunner.DEFAULT with every other manager built that way.
            executor = new TaskRunner(thread_pool_size);
        }
        else {
            executor = TaskRunner.DEFAULT;
        }
    }

    /**
     * Construct a new AsyncTaskManager that uses the default executor.
     */
    public AsyncTaskManager() {
        /**
         * Default thread pool size of 0 meaning: use the default executor
         */
        this(0);
    }

    /**
     * Registers the task with this manager and executes it on this manager's executor.
     *
     * @param task   The task that will be executed.
     * @param params The parameters for the task.
     */
    @SuppressWarnings("unchecked")
    public <T> void execute(final AsyncTask<T, ?, ?> task, final T... params) {
        /**
         * Add the task to the list of active tasks
         */
        tasks.add(new WeakReference<AsyncTask<?, ?, ?>>(task));

        // The task is registered before it starts, so cancelAll can reach it even if it is queued
        // but not yet running. Entries build up until cancelAll clears them.
        TaskRunner.executeOnPool(this.executor, task, params);
    }

    /**
     * Cancels all AsyncTasks belonging to this manager.
     */
    public void cancelAll() {
        /**
         * Iterate through the tasks, cancelling those in progress
         */
        for (final WeakReference<AsyncTask<?, ?, ?>> ref : this.tasks) {
            // The weak reference is empty once the task has been garbage collected; such entries
            // are skipped.
            final AsyncTask<?, ?, ?> task = ref.get();
            if ((null != task) && (AsyncTask.Status.FINISHED != task.getStatus())) {
                // Passing true allows the worker thread to be interrupted, not just flagged as
                // cancelled.
                task.cancel(true);
            }
        }
        /**
         * Clear the list of tasks
         */
        this.tasks.clear();
    }

}
