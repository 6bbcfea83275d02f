/*
 * Shows lockers sorted by name in a list, with a warning header as the first row while the device
 * is not registered, and keeps the selection as a list of locker ids. Taps come in through each
 * locker holder's selection stream and toggle an id. Any change to the lockers or to the selection
 * rebinds every row. Each mapping between positions and lockers reads the registration flag again
 * to learn whether the header offset is 0 or 1.
 */
package com.evvalor.androideye.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Objects;
import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.cloud.device.DeviceRegistrationClient;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DebugLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class LockerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Kept sorted by name by setLockers; list index equals adapter position minus the header
	 * offset.
	 */
	private ArrayList<Locker> lockers = new ArrayList<>();
	/**
	 * Ids are copied as given by setSelectedIds, and every lookup is a linear contains scan.
	 */
	private ArrayList<String> selectedLockerIds = new ArrayList<>();

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// View types are resource ids, so only the two ids returned by getItemViewType are
		// accepted; any other value throws.
		if (viewType == R.id.locker) {
			LockerViewHolder2 holder = new LockerViewHolder2(inflateView(parent, R.layout.selectable_locker_item));
			// Subscribed once per created holder, so toggling keeps working after the holder is
			// rebound to other lockers; the stream delivers a locker id.
			holder.getSelectionStream().subscribe(this::toggleSelection);
			return holder;
		} else if (viewType == R.id.register) {
			return new UnregisteredDeviceViewHolder(inflateView(parent, R.layout.lockers_warning_header));
		} else {
			throw new IllegalArgumentException(String.format("Unsupported view type %d", viewType));
		}
	}

	@Override
	public long getItemId(int position) {
		if (getItemViewType(position) == R.id.locker) {
			// Locker rows get an id hashed from lockerId, so the id follows the locker and not its
			// position; the header uses its view type as its id.
			return Objects.hashCode(lockers.get(toLockerIndex(position)).lockerId);
		} else {
			return getItemViewType(position);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// An unregistered device shows a warning header as the first row.
		if (position == 0 && !DeviceRegistrationClient.registrationFlag.getValue()) {
			return R.id.register;
		}
		return R.id.locker;
	}

	@Override
	public int getItemCount() {
		// Example: 3 lockers on an unregistered device give 4 rows, and positions 1 to 3 map to
		// lockers 0 to 2.
		return lockers.size() + (DeviceRegistrationClient.registrationFlag.getValue() ? 0 : 1);
	}

	public void setLockers(Collection<Locker> lockers) {
		this.lockers.clear();
		this.lockers.addAll(lockers);
		// Sorted after copying, so the caller's order is dropped.
		Collections.sort(this.lockers, LockerComparators.BY_NAME);
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof LockerViewHolder2) {
			Locker locker = lockers.get(toLockerIndex(position));
			LockerViewHolder2 lockerHolder = (LockerViewHolder2) holder;
			lockerHolder.bind(locker);
			// Checked state is recomputed from the ids on each bind, so a recycled holder never
			// keeps a stale check.
			lockerHolder.setChecked(selectedLockerIds.contains(locker.lockerId));
		} else if (holder instanceof UnregisteredDeviceViewHolder) {
			((UnregisteredDeviceViewHolder) holder).showUnregisteredState();
		}
	}

	public void setSelectedIds(Collection<String> ids) {
		this.selectedLockerIds.clear();
		this.selectedLockerIds.addAll(ids);
		notifyDataSetChanged();
	}

	public void setSelectedLockers(Collection<Locker> lockers) {
		// Only ids are stored, so a selection still holds after setLockers when the same ids come
		// back.
		setSelectedIds(FluentIterable.from(lockers).transform(locker -> locker.lockerId).toList());
	}

	public FluentIterable<Locker> getSelectedLockers() {
		// The filter is lazy: each iteration rechecks the current selection, in name order.
		return FluentIterable.from(lockers).filter(this::isSelected);
	}

	private boolean isSelected(Locker locker) {
		return selectedLockerIds.contains(locker.lockerId);
	}

	private void toggleSelection(String id) {
		if (selectedLockerIds.contains(id)) {
			DebugLogger.logDebugIfEnabled(this, "User unselected locker %s", id);
			selectedLockerIds.remove(id);
		} else {
			DebugLogger.logDebugIfEnabled(this, "User selected locker %s", id);
			selectedLockerIds.add(id);
		}
		notifyDataSetChanged();
	}

	private View inflateView(ViewGroup parent, int resId) {
		return LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
	}

	private int toLockerIndex(int position) {
		// Example: unregistered, position 1 gives index 0; registered, position 1 gives index 1.
		return position - (DeviceRegistrationClient.registrationFlag.getValue() ? 0 : 1);
	}
}
