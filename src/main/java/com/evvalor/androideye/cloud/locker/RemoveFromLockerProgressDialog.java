/*
 * Removes locker recordings behind a progress dialog and can then chain into on-device deletion.
 * The recordings and a delete-from-device flag travel in the arguments. Once per instance, onStart
 * starts a chain around removeRecordings, which sends recordings matching isInState(1, 4) to
 * BackupManager and deletes the rest directly through RecordingStore. The list callback toasts and
 * records analytics, the Throwable callback logs and shows an error, and the no-argument callback
 * opens DeleteVideosFromDeviceProgressDialog when the flag is set.
 */
package com.evvalor.androideye.cloud.locker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableListMultimap;
import com.evvalor.androideye.RecordingArguments;
import com.evvalor.androideye.analytics.AnalyticsEvent;
import com.evvalor.androideye.cloud.device.DeleteVideosFromDeviceProgressDialog;
import com.evvalor.androideye.data.BackupManager;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.FragmentArgs;
import com.evvalor.utilities.Logger;
import com.evvalor.utilities.Toaster;
import com.evvalor.utilities.analytics.Analytics;

import java.util.List;

import rx.a.b.a;
import rx.f.j;
import rx.g.b;
import rx.h.a.a_2;

/** Remove videos from a server. */
public class RemoveFromLockerProgressDialog extends DialogFragment {

  private final b subscriptions = new b();

  /**
   * Guards against a second start when onStart runs again for the same instance.
   */
  private boolean removalStarted;

  public static RemoveFromLockerProgressDialog newInstance(Iterable<LockerRecording> recordings,
      boolean deleteFromDevice) {
    // The flag is written first, and the recordings are then added to the same bundle.
    Bundle args = BundleUtils.of(EXTRA_DELETE_FROM_DEVICE, deleteFromDevice);
    return FragmentArgs.withArguments(new RemoveFromLockerProgressDialog(), //
        RecordingArguments.putRecordings(args, recordings));
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Only LockerRecording containers are counted, so the message matches what removeRecordings
    // acts on.
    FluentIterable<LockerRecording> recordings =
        RecordingArguments.getContainers(getArguments()).filter(LockerRecording.class);
    String quantityString = getResources() //
        .getQuantityString(R.plurals.video_format, recordings.size(), recordings.size());

    ProgressDialog progressDialog = new ProgressDialog(getActivity());
    progressDialog.setTitle(R.string.remove_from_locker_progress_dialog_title);
    progressDialog.setMessage(getString(R.string.remove_from_locker_progress_dialog_message,
        quantityString));
    progressDialog.setButton(-2, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
    return progressDialog;
  }

  @Override public void onStart() {
    super.onStart();
    if (removalStarted) {
      return;
    }
    removalStarted = true;

    subscriptions.a(a_2.a(this::removeRecordings, j.e()) //
        .a(a.a()) //
        .c(this::dismiss) //
        .a( //
            (List<LockerRecording> recordings) -> {
              CharSequence deleted = getString(R.string.removed_n_videos, recordings.size());
              Toaster.show((Context) getActivity(), deleted);

              // Tracks one event per recording, so removing three videos records three events.
              for (LockerRecording recording : recordings) {
                Analytics.track(AnalyticsEvent.LOCKER_VIDEO_REMOVED);
              }
            }, //
            (Throwable e) -> {
              String message = "Locker video delete failed";
              Logger.error(RemoveFromLockerProgressDialog.class, e, message);
              Toaster.showError(getActivity(), R.string.locker_video_remove_failed);
            }, //
            () -> {
              if (shouldDeleteFromDevice()) {
                // Passes every container from the arguments, not only the LockerRecording ones, to
                // the device deletion.
                FluentIterable<RecordingContainer> recordings =
                    RecordingArguments.getContainers(getArguments());
                DeleteVideosFromDeviceProgressDialog.newInstance(recordings)
                                                    .show(getActivity().getSupportFragmentManager(),
                                                        null);
              }
            }));
  }

  @Override public void onDestroy() {
    super.onDestroy();
    subscriptions.a();
  }

  private List<LockerRecording> removeRecordings() {
    FluentIterable<LockerRecording> recordings =
        RecordingArguments.getContainers(getArguments()).filter(LockerRecording.class);
    ImmutableListMultimap<Boolean, LockerRecording> parts;
    // Splits by isInState(1, 4) into true and false lists; get on an absent key yields an empty
    // list, so both calls below run even when every recording falls on one side.
    parts = recordings.index(recording -> recording.isInState(1, 4));

    // Synced recordings are removed by the backup manager, which takes them to status 5.
    BackupManager.startBackup(getContext(), new BackupManager.BackupRequest(parts.get(true)) //
        .setTargetStatus(5));

    RecordingStore.delete(parts.get(false));

    // Returns every locker recording, whichever route it took, so the toast count covers both
    // groups.
    return recordings.toList();
  }

  private boolean shouldDeleteFromDevice() {
    // Gives false when the flag was never stored.
    return BundleUtils.get(getArguments(), EXTRA_DELETE_FROM_DEVICE, false);
  }

  private static final String EXTRA_DELETE_FROM_DEVICE = "com.evvalor.androideye.cloud.locker";
}
