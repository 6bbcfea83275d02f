/*
 * Process-wide registry that submits upload tasks to a two-thread TaskExecutor and records them by
 * id, so they can be cancelled one at a time or all failed at once. Tasks given to submitTask run
 * without being recorded, so cancelTask and cancelAll cannot reach them.
 */
package com.evvalor.cloudsdk.storage.upload;

import com.evvalor.cloudsdk.Logger;

import java.util.HashMap;

public class TaskManager {
    private final int poolSize = 2;
    /**
     * 2^21 = 2,097,152 bytes.
     */
    private final int defaultChunkSize = (int) Math.pow(2,21); //2mb default

    private int chunkSize;
    private TaskExecutor executor;
    private HashMap<Integer, BaseUploadTask> runningTasks;
    private static TaskManager instance;

    protected TaskManager() {
        chunkSize = defaultChunkSize;
        executor = new TaskExecutor(poolSize);
        runningTasks = new HashMap<Integer, BaseUploadTask>();
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void startTask(int taskId, BaseUploadTask task) {
        BaseUploadTask existingTask = runningTasks.get(taskId);
        // A new task replaces the recorded one unless that one is paused. Finished tasks stay in
        // the map with paused cleared, so their id can be started again.
        if (existingTask == null || !existingTask.isPaused()) {
            runningTasks.put(taskId, task);
            executor.submit(task);
        } else {
            Logger.log(this, "Ignoring previously running task with id %d", taskId);
        }

    }

    public void submitTask(BaseUploadTask task) {
        executor.submit(task);
    }

    public boolean cancelTask(int uploadItemId) {
        BaseUploadTask task = runningTasks.get(uploadItemId);
        if(task != null) {
            task.cancel();
            return true;
        }
        else {
            return false;
        }
    }

    public void cancelAll() {
        // Uses fail() rather than cancel(), so cancel handlers do not run; the map is then emptied
        // while the tasks stop at their next checkStatus.
        for(int taskId : runningTasks.keySet()) {
            runningTasks.get(taskId).fail();
        }

        runningTasks.clear();
    }
}
