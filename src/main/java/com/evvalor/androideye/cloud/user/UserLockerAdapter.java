/*
 * Adapter for the user's lockers that adds a device-registration header row at position 0 while
 * the device is not registered. The header row uses the register view type and is created by the
 * parent adapter. Every other row is a StorageLockerViewHolder wired to the long-click listener.
 */
package com.evvalor.androideye.cloud.user;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.cloud.device.DeviceRegistrationClient;
import com.evvalor.androideye.gallery.LockerOrdering;
import com.evvalor.apps.coachseye.free.R;

public class UserLockerAdapter extends LockerOrdering {
    private StorageLockerViewHolder.LockerLongClickListener longClickListener;

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && !DeviceRegistrationClient.registrationFlag.getValue()) {
            return R.id.register;
        }
        return R.id.team;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.id.team) {
            return new StorageLockerViewHolder(inflateView(parent, R.layout.locker_item),
                    longClickListener);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemCount() {
        // Example: three lockers and an unregistered device give four rows, with the header at
        // position 0.
        return lockers.size() + (hasDeviceHeader() ? 1 : 0);
    }

    public void setLongClickListener(StorageLockerViewHolder.LockerLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    protected boolean hasDeviceHeader() {
        return !DeviceRegistrationClient.registrationFlag.getValue();
    }

    @Override
    protected int toLockerIndex(int position) {
        // Maps an adapter position to a locker index by skipping the header, so position 2 becomes
        // locker 1 while the header is shown.
        return position - (hasDeviceHeader() ? 1 : 0);
    }
}
