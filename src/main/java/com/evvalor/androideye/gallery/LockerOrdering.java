package com.evvalor.androideye.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.cloud.device.DeviceRegistrationClient;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.apps.coachseye.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The lockers of a locker list in name order, after a row that asks to register the device while
 * it is not registered.
 */
public class LockerOrdering extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final List<Locker> lockers = new ArrayList<>();

    public void setLockers(Iterable<Locker> lockers) {
        this.lockers.clear();
        if (lockers != null) {
            for (Locker locker : lockers) {
                this.lockers.add(locker);
            }
        }
        Collections.sort(this.lockers, LockerComparators.BY_NAME);
        notifyDataSetChanged();
    }

    public Locker getLocker(int position) {
        return lockers.get(toLockerIndex(position));
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && hasDeviceHeader()) {
            return R.id.register;
        }
        return R.id.team;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.id.register) {
            return new UnregisteredDeviceViewHolder(inflateView(parent, R.layout.lockers_warning_header));
        }
        LockerViewHolder holder = new LockerViewHolder(inflateView(parent, R.layout.locker_item));
        // A tap opens the locker's videos.
        holder.itemView.setOnClickListener(v -> MissionControl.showLocker(v.getContext(), getLocker(holder.getAdapterPosition()), Bundle.EMPTY));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LockerHolderBase) {
            ((LockerHolderBase) holder).bind(getLocker(position));
        } else if (holder instanceof UnregisteredDeviceViewHolder) {
            ((UnregisteredDeviceViewHolder) holder).showUnregisteredState();
        }
    }

    @Override
    public int getItemCount() {
        return lockers.size() + (hasDeviceHeader() ? 1 : 0);
    }

    protected View inflateView(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * True while the device is not registered, so the first row asks to register it.
     */
    protected boolean hasDeviceHeader() {
        return !DeviceRegistrationClient.registrationFlag.getValue();
    }

    /**
     * The index in lockers of a row: past the header when there is one.
     */
    protected int toLockerIndex(int position) {
        return position - (hasDeviceHeader() ? 1 : 0);
    }
}
