/*
 * Builds an alert dialog around a RecyclerView grid whose column count comes from resources. A
 * loader over the recording store feeds its cursor to a RecordingClickAdapter. The callback bundle
 * given to newInstance is taken from the arguments and handed to that adapter.
 */
package com.evvalor.androideye.pickers;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.apps.coachseye.free.R;

/**
 * Picks one of the local recordings from a grid. The pick, with the callback data given to
 * newInstance, goes to the nearest OnRecordingPickedListener (parent fragment, target or activity).
 */
public class RecordingPickerDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String CALLBACK_DATA = "callbackData";

	/**
	 * Told which recording was picked.
	 */
	public interface OnRecordingPickedListener {
		void onRecordingPicked(RecordingContainer container, Bundle callbackData);
	}

	/**
	 * Created in onCreateDialog; both loader callbacks write to it, so it must exist before the
	 * loader starts.
	 */
	private RecordingClickAdapter adapter;

	public static RecordingPickerDialog newInstance(Bundle callbackData) {
		RecordingPickerDialog dialog = new RecordingPickerDialog();
		Bundle args = new Bundle();
		args.putBundle(CALLBACK_DATA, callbackData);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		RecyclerView recyclerView = new RecyclerView(requireContext());
		recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), getResources().getInteger(R.integer.gallery_grid_columns)));
		// If the fragment has no arguments, the adapter gets null callback data instead of the
		// dialog failing.
		adapter = new RecordingClickAdapter(this, null, getArguments() == null ? null : getArguments().getBundle(CALLBACK_DATA));
		recyclerView.setAdapter(adapter);
		// After recreation initLoader reuses the existing loader with id 0, and its last cursor
		// reaches onLoadFinished again. This call comes after the adapter is set, since that
		// callback writes to the adapter.
		LoaderManager.getInstance(this).initLoader(0, null, this);
		return new AlertDialog.Builder(requireContext())
			.setTitle(R.string.recording_picker_title)
			.setView(recyclerView)
			.setNegativeButton(android.R.string.cancel, null)
			.create();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return RecordingStore.createRecordingLoader(requireContext(), null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.setCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor from the adapter, since the loader is about to close it.
		adapter.setCursor(null);
	}
}
