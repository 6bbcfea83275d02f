/*
 * Makes the recording list inside a picker dialog clickable. Each bound recording row is tagged
 * with its RecordingContainer; a click hands that container and callbackData to the nearest
 * ancestor that implements RecordingPickerDialog.OnRecordingPickedListener, then dismisses the
 * dialog.
 */
package com.evvalor.androideye.pickers;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.gallery.RecordingAdapter;
import com.evvalor.androideye.gallery.RecordingViewHolder;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.Fragments;

public class RecordingClickAdapter extends RecordingAdapter implements View.OnClickListener {
	private final DialogFragment dialog;
	private final Bundle callbackData;

	public RecordingClickAdapter(DialogFragment dialog, String sortBy, Bundle callbackData) {
		// The dialog must already be attached to an AppCompatActivity, or the cast fails.
		super((AppCompatActivity) dialog.getActivity(), sortBy);
		this.dialog = dialog;
		this.callbackData = callbackData;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);

		if (holder instanceof RecordingViewHolder) {
			holder.itemView.setOnClickListener(this);
			// The tag is reset on every bind because rows are recycled for other recordings.
			holder.itemView.setTag(((RecordingViewHolder) holder).container);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getTag() instanceof RecordingContainer) {
			RecordingContainer container = (RecordingContainer) view.getTag();
			RecordingPickerDialog.OnRecordingPickedListener listener = Fragments.findAncestor(dialog,
					RecordingPickerDialog.OnRecordingPickedListener.class);

			if (listener != null) {
				listener.onRecordingPicked(container, callbackData);
			}

			// The dialog closes even when no listener is found.
			dialog.dismiss();
		} else {
			// Rows without a container tag, such as other holder types, are logged and ignored.
			DebugLogger.logWarning(this, "Ignoring click: %s", view);
		}
	}
}
