/*
 * Feeds a sectioned recording gallery. A cursor becomes recording containers (locker recordings
 * when a list key is set), which are filtered to those ready to show, grouped by the current
 * Grouping into headers and items, and handed to SectionAdapter. Headers are bound by the base
 * class; items are bound as square RecordingViewHolders with a menu and with selection state from
 * GallerySelectionController. Changing the grouping regroups the recordings already held without
 * rereading a cursor, and attach and detach events reach holders that implement SectionCallbacks.
 */
package com.evvalor.androideye.gallery;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.StorageManagement;
import com.evvalor.androideye.adapters.SectionAdapter;
import com.evvalor.androideye.adapters.SectionCallbacks;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper;
import com.evvalor.androideye.data.CloudRecording;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.apps.coachseye.free.R;

public class RecordingAdapter extends SectionAdapter<RecordingContainer> {
	private Grouping grouping = Grouping.NONE;
	private final Activity activity;
	private final String listKey;
	/**
	 * Built around this adapter; bind asks it whether each container is selected.
	 */
	private final GallerySelectionController selection;

	public RecordingAdapter(AppCompatActivity activity, String listKey) {
		super(android.R.layout.simple_list_item_1);
		this.activity = activity;
		this.listKey = listKey;
		selection = new GallerySelectionController(activity, this);
		// Stable ids oblige getItemId to give each row a lasting id: items use their recording id.
		setHasStableIds(true);
	}

	public GallerySelectionController getSelection() {
		return selection;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		// Only item rows get a recording holder; other view types fall back to the base adapter.
		if (type == R.id.adapter_item) {
			return new RecordingViewHolder(LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.gallery_item, parent, false));
		}
		return super.onCreateViewHolder(parent, type);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (isHeader(position)) {
			super.onBindViewHolder(holder, position);
		} else {
			// A non-header row bound to any other holder type throws IllegalArgumentException.
			Preconditions.checkArgument(holder instanceof RecordingViewHolder);
			RecordingViewHolder h = (RecordingViewHolder) holder;
			RecordingContainer item = getTypedItem(position);
			h.bind(item);
			// Applied after bind, so the grouping can adjust what bind just set.
			grouping.applyTo(h);
			// The storage menu needs both a list key and available storage management; otherwise
			// the default menu is filled.
			if (listKey != null && StorageManagement.isAvailable(activity)) {
				h.inflateManageStorageMenu();
			} else {
				h.populateMenu();
			}
			h.setChecked(selection.isSelected(item));
			h.setAspectRatio(1, 1);
		}
	}

	@Override
	public long getItemId(int position) {
		if (isHeader(position)) {
			return getItem(position).hashCode();
		} else {
			return getTypedItem(position).getRecording().getId();
		}
	}

	public FluentIterable<RecordingContainer> getRecordings() {
		// Filtering by class drops the header entries and keeps the recordings in grouped order.
		return FluentIterable
			.from(items)
			.filter(RecordingContainer.class);
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		// Attach and detach are forwarded in pairs, so observers that holders start on attach are
		// stopped on detach.
		if (holder instanceof SectionCallbacks) {
			((SectionCallbacks) holder).onSelect();
		}
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		if (holder instanceof SectionCallbacks) {
			((SectionCallbacks) holder).onDeselect();
		}
	}

	private static boolean isReady(RecordingContainer recording) {
		// Cloud recordings always count as ready; local ones only when conversion is COMPLETE, so
		// a null status is not ready.
		if (recording.getRecording() instanceof CloudRecording) {
			return true;
		} else {
			LocalVideosDatabaseHelper.ConvertStatus status = recording.getRecording().getConvertStatus();
			return LocalVideosDatabaseHelper.ConvertStatus.COMPLETE.equals(status);
		}
	}

	public void setCursor(Cursor cursor) {
		if (cursor != null) {
			// Rewinds to before the first row, so a cursor that was read before is walked again
			// from the start.
			cursor.moveToPosition(-1);
			// A null list key builds plain containers; otherwise each row becomes a
			// LockerRecording.
			FluentIterable<RecordingContainer> containers =
				FluentIterable
					.from((Iterable) new com.getbase.android.db.b.c(cursor)
						.b(listKey == null ? RecordingContainer::new : LockerRecording::new))
					.filter((Predicate<RecordingContainer>) RecordingAdapter::isReady);
			setGroupedRecordings(containers);
		} else {
			// A null cursor empties the list.
			clear();
		}
	}

	public void setGrouping(Grouping grouping) {
		// Same grouping: return early and skip regrouping.
		if (grouping == this.grouping) {
			return;
		}
		this.grouping = grouping;
		// Regroups the recordings already held, with headers removed, under the new grouping.
		setGroupedRecordings(getRecordings());
	}

	private void setGroupedRecordings(Iterable<RecordingContainer> items) {
		// The grouping returns the full row list, headers included, which replaces the adapter's
		// items.
		setItems(grouping.group(items));
	}

	public Grouping getGrouping() {
		return grouping;
	}
}
