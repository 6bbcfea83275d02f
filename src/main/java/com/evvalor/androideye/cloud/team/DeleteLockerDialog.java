/*
 * Deletes a team locker while an indeterminate progress dialog blocks the screen. The dialog
 * attaches a retained DeleteLockerTask. That task reads the locker from its arguments, snapshots
 * the locker's local recordings, and runs the server delete on an IO thread, handling results on
 * the main thread. On success it records analytics and refreshes the account session; on failure
 * it logs and shows a toast. When the stream completes, and only if the delete-on-device flag is
 * set, it offers to remove the snapshotted recordings from the device.
 */
package com.evvalor.androideye.cloud.team;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.device.DeleteDeviceVideosDialog;
import com.evvalor.androideye.cloud.locker.RetainedTaskFragment;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.analytics.Analytics;

import java.util.List;

public class DeleteLockerDialog extends DialogFragment {

  /**
   * Argument key read by shouldDeleteVideos; when it is absent the flag is false and no device
   * dialog appears.
   */
  public static String EXTRA_DELETE_VIDEOS_ON_DEVICE = "com.evvalor.androideye.cloud.team.DeleteLockerDialog.EXTRA_DELETE_VIDEOS_ON_DEVICE";

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new MaterialDialog.Builder(getActivity())
      .content(R.string.deleting)
      .progress(true, 0)
      .build();

    // Outside taps cannot dismiss the progress dialog while the delete is still running.
    dialog.setCanceledOnTouchOutside(false);

    RetainedTaskFragment.attachTask(this, DeleteLockerTask.class);

    return dialog;
  }

  public static class DeleteLockerTask extends RetainedTaskFragment {
    /**
     * Holds the pending delete so onDestroy can unsubscribe it.
     */
    private final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Without a locker argument nothing starts, and the task stays idle.
      Locker locker = getLockerArg();
      if (locker != null) {
        startDelete(locker);
      }
    }

    public void startDelete(final Locker locker) {
      // Collect the locker's local recordings before the locker is gone
      final List videos = RecordingStore.getLockerRecordingsWhere(locker.lockerId, (String) null, (String[]) null);

      // doOnTerminate calls finishTask on both success and error, before the completion or error
      // callback reaches the subscriber. The device-videos dialog therefore appears after the task
      // has finished.
      subscriptions.add(rx.util.async.Async.fromCallable(() -> deleteLocker(locker), rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .doOnTerminate(this::finishTask)
        .subscribe(deleted -> onDeleted(deleted), throwable -> onDeleteError(throwable),
          () -> showDeviceDeleteDialog(videos)));
    }

    private Locker deleteLocker(Locker locker) throws java.io.IOException {
      return LockerRepository.deleteLocker(getActivity(), locker);
    }

    private void onDeleted(Locker locker) {
      Analytics.track(Events.TeamEvent.TEAM_DELETED, "Account Type", AccountSession.getInstance().getAccountInfo().type);

      AccountSession.getInstance().refresh(getContext());
    }

    private void onDeleteError(Throwable throwable) {
      // The message text is passed as a "%s" argument, so any format characters in the translated
      // string are not parsed.
      DebugLogger.logErrorWithThrowable(this, throwable, "%s", getString(R.string.locker_delete_failed));
      ToastUtils.showLongResource(getActivity(), R.string.locker_delete_failed);
    }

    /**
     * The list was queried before the delete ran, so it still names recordings the locker held
     * even after the server has removed it.
     */
    private void showDeviceDeleteDialog(List videos) {
      if (shouldDeleteVideos()) {
        DeleteDeviceVideosDialog.newInstance(videos).show(
          getActivity().getSupportFragmentManager(), null);
      }
    }

    @Override
    public void onDestroy() {
      super.onDestroy();
      // Unsubscribing stops a late result from reaching a destroyed fragment.
      subscriptions.clear();
    }

    private Locker getLockerArg() {
      return (Locker) BundleUtils.getParcelable(getArguments(), "com.evvalor.androideye.extra.LOCKER",
        (Parcelable) null);
    }

    private boolean shouldDeleteVideos() {
      return BundleUtils.getBoolean(getArguments(), EXTRA_DELETE_VIDEOS_ON_DEVICE, false);
    }
  }

}
