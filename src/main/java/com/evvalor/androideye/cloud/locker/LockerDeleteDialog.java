/*
 * Shows a progress dialog while locker recordings are removed on an IO thread, then reports the
 * result on the main thread. onStart starts the job once, guarded by deleteStarted, which survives
 * recreation through the saved state. getRecordingsToDelete does the work, and its result goes to
 * onRecordingsDeleted or onDeleteError, after which the dialog dismisses itself. On success,
 * maybeShowDeviceDialog may open a follow-up dialog for deleting device copies, depending on the
 * flag stored by newInstance.
 */
package com.evvalor.androideye.cloud.locker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimaps;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.device.DeleteDeviceVideosDialog;
import com.evvalor.androideye.data.BackupManager;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.Fragments;

import java.util.List;

/**
 * Presents UI to delete recordings from locker and optionally delete from device.
 *
 * @see DeleteDeviceVideosDialog
 */
public class LockerDeleteDialog extends DialogFragment
{
  /**
   * Holds the running delete job and is cleared in onDestroy. A new instance starts empty, which
   * onStart uses to tell a recreated dialog from a restarted one.
   */
  private final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

  private static final String STATE_DELETE_STARTED = "deleteStarted";

  /**
   * True once this dialog, or an earlier instance whose state was saved, has started the delete
   * job; it keeps the job from running twice.
   */
  private boolean deleteStarted;

  /**
   * Creates a new instance using the specified list of recordings.
   *
   * @param recordings  the recordings to delete.
   * @param fromDevice  {@code true} if videos should also be deleted from the device, {@code false}
   *                    otherwise.
   * @return the configured {@code LockerDeleteDialog}.
   */
  public static LockerDeleteDialog newInstance(Iterable<LockerRecording> recordings, boolean fromDevice)
  {
    // The fromDevice flag is stored under the same key that isDeleteFromDevice reads back.
    Bundle args = BundleUtils.bundleOf("com.evvalor.androideye.cloud.locker", fromDevice);

    return Fragments.withArguments(new LockerDeleteDialog(),
      RecordingIntents.putRecordingContainers(args, recordings));
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Restoring the flag stops a dialog recreated after a configuration change from starting a
    // second delete.
    deleteStarted = savedInstanceState != null
      && savedInstanceState.getBoolean(STATE_DELETE_STARTED, false);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putBoolean(STATE_DELETE_STARTED, deleteStarted);
  }

  @Override
  public Dialog onCreateDialog(Bundle saveInstanceState)
  {
    FluentIterable<LockerRecording> recordings = RecordingIntents.getRecordingContainers(getArguments())
        .filter(LockerRecording.class);

    // The count picks the plural form and also fills the format, so 3 recordings give the plural
    // noun with 3 in it.
    String noun = getResources().getQuantityString(R.plurals.video_format, recordings.size(),
        recordings.size());

    ProgressDialog dialog = new ProgressDialog(getActivity());
    dialog.setTitle(R.string.remove_from_locker_progress_dialog_title);
    dialog.setMessage(getString(R.string.remove_from_locker_progress_dialog_message, noun));
    // With no listener the button only closes the dialog; when the fragment is then destroyed,
    // onDestroy clears the job's subscription.
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);

    return dialog;
  }

  @Override
  public void onStart()
  {
    super.onStart();

    if (deleteStarted)
    {
      // A recreated dialog has no running job of its own, so it just closes.
      if (!subscriptions.hasSubscriptions())
      {
        dismiss();
      }
      return;
    }
    // Set before subscribing, so a state save while the job runs records that it has started.
    deleteStarted = true;

    // The deletion runs on an IO thread and its callbacks run on the main thread; doOnTerminate
    // dismisses the dialog after either success or failure.
    subscriptions.add(
      rx.util.async.Async.fromCallable(() -> getRecordingsToDelete(), rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .doOnTerminate(this::dismiss)
        .subscribe(recordings -> onRecordingsDeleted(recordings),
          throwable -> onDeleteError(throwable),
          () -> maybeShowDeviceDialog())
    );
  }

  private void onRecordingsDeleted(List<LockerRecording> recordings)
  {
    ToastUtils.showShort(getActivity(), getString(R.string.removed_n_videos, recordings.size()));

    // One removal event is tracked per recording, so removing 3 videos sends 3 events.
    for (LockerRecording r : recordings)
    {
      Analytics.track(Events.Locker.VIDEO_REMOVED);
    }
  }

  private void onDeleteError(Throwable e)
  {
    DebugLogger.logErrorWithThrowable(LockerDeleteDialog.class, e, "Locker video delete failed");
    ToastUtils.showShortResource(getActivity(), R.string.locker_video_remove_failed);
  }

  /**
   * Provides the user an opportunity to delete the similar recordings (if any) from the device.
   */
  private void maybeShowDeviceDialog()
  {
    boolean fromDevice = isDeleteFromDevice();
    if (fromDevice)
    {
      DeleteDeviceVideosDialog.newInstance(RecordingIntents.getRecordingContainers(getArguments()))
        .show(getActivity().getSupportFragmentManager(), null);
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Unsubscribing keeps results from reaching callbacks that use getActivity after the fragment
    // is gone.
    subscriptions.clear();
  }

  private List<LockerRecording> getRecordingsToDelete()
  {
    FluentIterable<LockerRecording> recordings =
      RecordingIntents.getRecordingContainers(getArguments()).filter(LockerRecording.class);

    // Removable recordings go to the backup manager; the others are deleted from the local store.
    ImmutableListMultimap<Boolean, LockerRecording> partitions = Multimaps.index(recordings, recording -> isRemovable(recording));

    // With 3 recordings of which 2 are removable, 2 go into the backup request and 1 is deleted
    // from the store, while all 3 are returned for the toast count. An empty partition gives an
    // empty list, not null.
    BackupManager.startBackup(
          getContext(),
          new BackupManager.BackupRequest(partitions.get(true))
        .setTargetStatus(5));
    RecordingStore.deleteLockerRecordings(partitions.get(false));

    return recordings.toList();
  }

  private static Boolean isRemovable(final LockerRecording recording)
  {
    return recording.hasState(1, 4);
  }

  private boolean isDeleteFromDevice()
  {
    return BundleUtils.getBoolean(getArguments(), "com.evvalor.androideye.cloud.locker", false);
  }
}
