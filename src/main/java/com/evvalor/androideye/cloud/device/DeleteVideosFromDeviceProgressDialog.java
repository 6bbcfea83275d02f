/*
 * Shows a progress dialog naming how many videos are being removed from the device, and runs
 * deleteVideos through a chain built in onStart and kept in a field until onDestroy. The
 * recordings travel in the fragment arguments: newInstance writes them, onCreateDialog reads them
 * for the count, and deleteVideos reads them again to do the work. The callback given the returned
 * list toasts the count, the one given a Throwable logs it and shows an error toast, and dismiss
 * is also handed to the chain.
 */
package com.evvalor.androideye.cloud.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.RecordingArguments;
import com.evvalor.androideye.content.Recordings;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.FragmentArgs;
import com.evvalor.utilities.Logger;
import com.evvalor.utilities.Toaster;

import java.util.List;

import rx.a.b.a;
import rx.f.j;
import rx.g.b;
import rx.h.a.a_2;

/** Deletes videos from the device while showing progress. */
public class DeleteVideosFromDeviceProgressDialog extends DialogFragment {

  /**
   * Holds the chain started in onStart; onDestroy calls a() on it, so the chain's handling is tied
   * to this fragment's lifetime.
   */
  private final b subscriptions = new b();

  /**
   * onStart runs each time the fragment becomes visible again, so this flag keeps one instance
   * from starting the deletion twice.
   */
  private boolean deletionStarted;

  public static DeleteVideosFromDeviceProgressDialog newInstance(Iterable<? extends RecordingContainer> containers) {
    return FragmentArgs.withArguments(new DeleteVideosFromDeviceProgressDialog(), //
        RecordingArguments.putRecordings(new Bundle(), containers));
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    FluentIterable<RecordingContainer> containers = RecordingArguments.getContainers(getArguments());
    // The count is passed both to pick the plural form and as the format argument, so three
    // containers produce the form for 3 with 3 in the text.
    String quantityString = getResources() //
        .getQuantityString(R.plurals.video_format, containers.size(), containers.size());

    ProgressDialog progressDialog = new ProgressDialog(getActivity());
    progressDialog.setTitle(R.string.delete_from_device_progress_dialog_title);
    progressDialog.setMessage(getString(R.string.delete_from_device_progress_dialog_message,
        quantityString));
    progressDialog.setButton(-2, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
    return progressDialog;
  }

  @Override public void onStart() {
    super.onStart();
    if (deletionStarted) {
      return;
    }
    deletionStarted = true;

    // deleteVideos is passed as a method reference, so it runs only when the chain calls it, not
    // while onStart builds the chain.
    subscriptions.a(a_2.a(this::deleteVideos, j.e()) //
        .a(a.a()) //
        .c(this::dismiss) //
        .a( //
            (List<RecordingContainer> containers) -> {
              CharSequence deleted = getString(R.string.deleted_n_videos, containers.size());
              Toaster.show((Context) getActivity(), deleted);
            }, //
            (Throwable e) -> {
              String message = "Failed to delete device videos";
              Logger.error(DeleteVideosFromDeviceProgressDialog.class, e, message);
              Toaster.showError(getActivity(), R.string.delete_videos_device);
            }));
  }

  @Override public void onDestroy() {
    super.onDestroy();
    subscriptions.a();
  }

  /**
   * Reads the containers from the arguments rather than taking a parameter, and returns the same
   * list so the callback can report how many were handled.
   */
  private List<RecordingContainer> deleteVideos() {
    List<RecordingContainer> containers = RecordingArguments.getContainers(getArguments()).toList();

    for (RecordingContainer container : containers) {
      // A recording with at least one dependent is deleted through its own delete with the
      // activity; with a count of 0 the entry is instead removed by id from the recording store.
      if (RecordingStore.countDependents(container.getRecording()) > 0) {
        container.getRecording().delete(getActivity());
      } else {
        // delete video
        com.getbase.android.db.d.f.c(Recordings.addArguments(container.getId()))
            .a(RecordingStore.getStore());
      }
    }
    return containers;
  }
}
