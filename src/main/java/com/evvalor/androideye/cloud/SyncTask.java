package com.evvalor.androideye.cloud;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.utilities.DebugLogger;

/**
 * A piece of locker work that a screen starts: perform runs it on the main thread, then onReady
 * tells the screen it is done; a failure reaches onFailure instead. Priorities order it among
 * the backup steps (see {@link com.evvalor.androideye.cloud.locker.sync.SyncTask}): lower first.
 */
public abstract class SyncTask extends com.evvalor.androideye.cloud.locker.sync.SyncTask {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public SyncTask(long priority) {
        super(priority);
    }

    /**
     * The work of the task.
     */
    public void perform() {
    }

    /**
     * Called on the main thread once perform finished.
     */
    public void onReady() {
    }

    /**
     * Called on the main thread when perform failed.
     */
    public void onFailure() {
    }

    @Override
    public void doWork() {
        perform();
    }

    /**
     * Runs the task for the screen; the screen may be gone by then.
     */
    @Override
    public void start(FragmentActivity activity) {
        MAIN.post(() -> {
            try {
                perform();
            } catch (RuntimeException e) {
                DebugLogger.logErrorWithThrowable(SyncTask.class, e, "Failed running %s", this);
                onFailure();
                return;
            }
            onReady();
        });
    }
}
