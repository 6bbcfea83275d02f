package com.evvalor.androideye.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.gallery.LockerAdapter;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;

import java.util.List;

/**
 * Lists the user's lockers with a check box each; Add hands the checked ones to the subclass. The
 * header says how many recordings are being added; the message below the list explains an empty
 * one.
 */
public abstract class LockerPickerDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<List<Locker>> {
  protected View headerView;
  protected boolean headerEnabled = true;
  protected RecyclerView lockerList;
  protected TextView messageText;
  protected LockerAdapter lockerAdapter;

  /**
   * How many recordings the chosen lockers receive.
   */
  protected abstract int getRecordingCount();

  /**
   * The user chose these lockers (possibly none).
   */
  protected abstract void onLockersChosen(FluentIterable<Locker> lockers);

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    MaterialDialog dialog = new MaterialDialog.Builder(requireActivity())
      .title(R.string.locker_picker_title)
      .customView(R.layout.locker_picker, false)
      .positiveText(R.string.locker_picker_add)
      .negativeText(R.string.cancel)
      .onPositive((materialDialog, which) -> onLockersChosen(lockerAdapter.getSelectedLockers()))
      .build();
    View content = dialog.getCustomView();
    headerView = ViewUtils2.findRequiredChild(content, R.id.header);
    ((TextView) headerView).setText(getResources().getQuantityString(
      R.plurals.locker_picker_header, getRecordingCount(), getRecordingCount()));
    messageText = ViewUtils2.findRequiredChild(content, R.id.message);
    lockerList = ViewUtils2.findRequiredChild(content, R.id.lockers);
    lockerList.setLayoutManager(new LinearLayoutManager(requireContext()));
    lockerAdapter = new LockerAdapter();
    lockerList.setAdapter(lockerAdapter);
    LoaderManager.getInstance(this).initLoader(0, null, this);
    return dialog;
  }

  @NonNull
  @Override
  public Loader<List<Locker>> onCreateLoader(int id, Bundle args) {
    return new AsyncTaskLoader<List<Locker>>(requireContext()) {
      @Override
      protected void onStartLoading() {
        forceLoad();
      }

      @Override
      public List<Locker> loadInBackground() {
        return RecordingStore.getAllLockers();
      }
    };
  }

  @Override
  public void onLoadFinished(@NonNull Loader<List<Locker>> loader, List<Locker> data) {
    if (data != null) {
      lockerAdapter.setLockers(data);
    }
    messageText.setVisibility(lockerAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onLoaderReset(@NonNull Loader<List<Locker>> loader) {
  }
}
