package com.torterex.common;

import com.torterex.common.contract.ICompletable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thread-safe mult-observee implementation. Observers receive notifications
 * once ALL subjects being observed complete.
 * <p>
 * <b>OBSERVERS</b> are stored in a {@link CopyOnWriteArrayList} and
 * <b>OBSERVEES</b> are stored in a {@link ConcurrentHashMap}.
 */
public class MultiSubjectObservable {

    public static final String TAG = MultiSubjectObservable.class.getSimpleName();
    final private Object MUTEX = new Object();
    final private CopyOnWriteArrayList<ICompletable> mObservers = new CopyOnWriteArrayList<ICompletable>();
    final private ConcurrentHashMap<String, Boolean> mTasksCompleted = new ConcurrentHashMap<String, Boolean>();
    final private boolean mIsOnlyNotifyOnChange;

    public MultiSubjectObservable() {
        this(false);
    }

    public MultiSubjectObservable(boolean isOnlyNotifyOnChange) {
        mIsOnlyNotifyOnChange = isOnlyNotifyOnChange;
    }

    public void register(ICompletable observer) {
        if (observer == null) {
            throw new NullPointerException("Null Observer");
        }
        // Duplicate observers are ignored. A new observer is notified at once if all tasks are
        // already done, including when no tasks are registered.
        mObservers.addIfAbsent(observer);

        // initially notify observers if already all done
        notifyObservers();
    }

    public void unregister(ICompletable observer) {
        mObservers.remove(observer);
    }

    // allow config before adding observer
    public void registerTask(String taskName) {
        // put overwrites, so registering a completed task again marks it incomplete.
        mTasksCompleted.put(taskName, false);
    }

    public void notifyObservers() {

        List<ICompletable> observers = null;
        // within mutex, check if all tasks are completed and clone the observer
        // list for future synchronized-safe use.
        synchronized (MUTEX) {
            // The completion check and the observer snapshot happen under MUTEX. Callbacks run
            // outside it, so onComplete() does not hold the lock.
            if (!areTasksFinished()) {
                return;
            }
            observers = new ArrayList<ICompletable>(mObservers);
        }
        for (ICompletable observer : observers) {
            observer.onComplete();
        }
    }

    /**
     * Returns true when no tasks are registered.
     */
    public boolean areTasksFinished() {
        for (Boolean b : mTasksCompleted.values()) {
            if (!b) {
                return false;
            }
        }
        return true;
    }

    public void taskCompleted(String taskName) {
        // in notify-on-change mode, only a registered task switching from
        // incomplete to complete triggers a notification
        if (mIsOnlyNotifyOnChange) {
            // replace succeeds only for a registered task that is still false. Unknown or already
            // completed tasks cause no notification.
            if (mTasksCompleted.replace(taskName, false, true)) {
                // if it replaced then notify if all are done
                notifyObservers();
            }
        } else {
            // Here an unknown name is added as complete, and every call notifies again.
            mTasksCompleted.put(taskName, true);
            notifyObservers();
        }
    }

}
