/*
 * Locker row for the storage screen. A tap opens the holder's locker with the manage-storage extra
 * set to true, and a long press is passed to the given listener.
 */
package com.evvalor.androideye.cloud.user;

import android.os.Bundle;
import android.view.View;

import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.utilities.BundleUtils;

public class StorageLockerViewHolder extends com.evvalor.androideye.gallery.LockerViewHolder {
    public StorageLockerViewHolder(View itemView, final LockerLongClickListener longClickListener) {
        super(itemView);
        // Built once per holder and reused for every tap, since the extra never changes.
        final Bundle lockerExtras = BundleUtils.bundleOf("com.evvalor.androideye.extra.EXTRA_MANAGE_STORAGE", true);
        itemView.setOnClickListener(v -> openLocker(lockerExtras, v));
        itemView.setOnLongClickListener(v -> handleLongClick(longClickListener, v));
    }

    private void openLocker(Bundle lockerExtras, View v) {
        MissionControl.showLocker(getContext(), locker, lockerExtras);
    }

    private boolean handleLongClick(LockerLongClickListener longClickListener, View v) {
        // The listener's return value tells the view whether the long press was consumed.
        return longClickListener.onLongClick(locker);
    }

    public interface LockerLongClickListener {
        boolean onLongClick(Locker l);
    }
}
