package com.evvalor.androideye;

import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.data.RecordingStore;

import rx.functions.Action1;

/**
 * Changes a stored locker in place.
 */
public class LockerUpdater {

    /**
     * Reads the stored locker and hands it to the update, which saves what it changes (as
     * Locker.updateSyncTime does). An unknown or null id does nothing.
     */
    public static void update(String lockerId, Action1<Locker> update) {
        Locker locker = lockerId == null ? null : RecordingStore.getLocker(lockerId);
        if (locker != null) {
            update.call(locker);
        }
    }
}
