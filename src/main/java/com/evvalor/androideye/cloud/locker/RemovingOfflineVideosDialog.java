/*
 * Shows a horizontal progress bar while a set of recordings is deleted one by one. The bar's
 * maximum is the number of recordings in the arguments. onCreateDialog attaches OfflineRemoveTask
 * through PersistentTask, so the work lives in a retained fragment that copies these arguments and
 * survives recreation of the dialog. The task builds its chain once in onCreate, deleting each
 * recording with the activity current at that moment. It hands updateProgress and dismissTask to
 * the chain, and both reach this dialog through the target fragment.
 */
package com.evvalor.androideye.cloud.locker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.evvalor.android.rx.RecordingSchedulers;
import com.evvalor.androideye.RecordingArguments;
import com.evvalor.androideye.data.Recording;
import com.evvalor.apps.coachseye.free.R;

import java.util.Collection;

import rx.Observable;
import rx.a.b.a;
import rx.f.j;
import rx.g.b;
import rx.h.a.a_2;

/** Shows progress while removing offline videos. */
public class RemovingOfflineVideosDialog extends DialogFragment {

  public static RemovingOfflineVideosDialog newInstance(Collection<Recording> recordings) {
    RemovingOfflineVideosDialog dialog = new RemovingOfflineVideosDialog();
    Bundle arguments = new Bundle();
    RecordingArguments.putRecordings(arguments, recordings);
    dialog.setArguments(arguments);
    return dialog;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    ProgressDialog dialog = new ProgressDialog(getActivity());
    dialog.setTitle(R.string.deleting);
    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    // Starts at 0 of N, so five recordings make the bar run from 0 to 5.
    dialog.setProgress(0);
    dialog.setMax(RecordingArguments.getRecordings(getArguments()).size());
    // Runs on every creation of the dialog: the first call adds the task, and later calls only
    // re-target the existing task at this instance.
    PersistentTask.attach(this, OfflineRemoveTask.class);
    return dialog;
  }

  public static class OfflineRemoveTask extends PersistentTask {

    private final b subscriptions = new b();

    @Override public void onCreate(Bundle savedInstanceState) {
      // The task is retained, so this runs once per task and the deletions are not restarted when
      // the dialog is recreated.
      super.onCreate(savedInstanceState);
      // The activity is read once here and used for every delete in the chain.
      FragmentActivity activity = getActivity();

      Observable<Recording> recordings =
          Observable.from(RecordingArguments.getRecordings(getArguments()));

      subscriptions.a(recordings //
          .d(recording -> a_2.a(() -> { //
            recording.delete(activity);
            return recording;
          }, j.e())) //
          .a(RecordingSchedulers.background()) //
          .a(a.a()) //
          .c(this::dismissTask) //
          .d(this::updateProgress));
    }

    @Override public void onDestroy() {
      super.onDestroy();
      subscriptions.a();
    }
  }
}
