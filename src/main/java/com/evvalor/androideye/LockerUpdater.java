package com.evvalor.androideye;

import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.data.RecordingStore;

import rx.functions.Action1;

/**
 * Changes a stored locker: reads it, applies the change and saves it back. A locker that the
 * store does not have is left alone.
 */
public class LockerUpdater {

    public static void update(String lockerId, Action1<Locker> change) {
        Locker locker = RecordingStore.getLocker(lockerId);
        if (locker != null) {
            change.call(locker);
            RecordingStore.saveLocker(locker);
        }
    }
}
