package com.evvalor.androideye.data;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Actions waiting for a permission the user is being asked for. When the screen comes back
 * (processPending, from onResume) each waiting action runs if its permission was granted and is
 * dropped if it was not.
 */
public class AwaitingPermissionQueue {
    private static final AwaitingPermissionQueue INSTANCE = new AwaitingPermissionQueue();

    private final List<PermissionCallback> pending = new ArrayList<>();

    public static AwaitingPermissionQueue getInstance() {
        return INSTANCE;
    }

    public synchronized void add(PermissionCallback callback) {
        pending.add(callback);
    }

    /**
     * Runs the granted actions with the activity, in the order they were added, and empties the
     * queue.
     */
    public void processPending(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        List<PermissionCallback> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(pending);
            pending.clear();
        }
        for (PermissionCallback callback : callbacks) {
            if (PermissionUtils.hasPermission(activity, callback.permission)) {
                callback.call(activity);
            }
        }
    }

    public synchronized int size() {
        return pending.size();
    }

    /**
     * An action to run once the permission is granted; it is called with the activity.
     */
    public abstract static class PermissionCallback implements Action1<Object> {
        public final String permission;

        public PermissionCallback(String permission) {
            this.permission = permission;
        }
    }
}
