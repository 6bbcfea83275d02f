package com.evvalor.androideye.cloud.locker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.android.rx.ObservableOperators;
import com.evvalor.apps.coachseye.free.R;

import java.util.Collection;

/**
 * A dialog for notifying the user that deletion is taking place.
 */
public class DeleteRecordingsDialog extends DialogFragment
{
  /**
   * Creates a dialog that deletes the specified recordings and shows the progress.
   *
   * @param recordings    the recordings to delete
   * @return the configured {@code DeleteRecordingsDialog}
   */
  public static DeleteRecordingsDialog newInstance(Collection<Recording> recordings)
  {
    DeleteRecordingsDialog dialog = new DeleteRecordingsDialog();
    Bundle args = new Bundle();
    RecordingIntents.putRecordingIds(args, recordings);
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    ProgressDialog dialog = new ProgressDialog(getActivity());
    dialog.setTitle(R.string.deleting);
    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    dialog.setProgress(0);
    // The maximum is the number of recordings. For example, with 3 recordings the progress reaches
    // 3 when all are done.
    dialog.setMax(RecordingIntents.getRecordingsFromBundle(getArguments()).size());
    // Because this is attached from onCreateDialog, a recreated dialog retargets the existing task
    // instead of starting a second one.
    RetainedTaskFragment.attachTask(this, DeleteRecordingsTask.class);
    return dialog;
  }

  /**
   * A retained task that deletes each recording, reports progress to the dialog, and finishes
   * the task when done.
   */
  public static class DeleteRecordingsTask extends RetainedTaskFragment
  {
    private final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      // For a retained fragment, onCreate runs only once, so the work starts once even if the
      // dialog is rebuilt.
      super.onCreate(savedInstanceState);
      // The activity is captured once here for use inside the per-recording lambda.
      final FragmentActivity activity = getActivity();

      subscriptions.add(
        rx.Observable.from(RecordingIntents.getRecordingsFromBundle(getArguments()))
          .flatMap(recording -> {
            return rx.util.async.Async.fromCallable(() -> {
              recording.delete(activity);
              return recording;
            }, rx.schedulers.Schedulers.io());
          })
          .lift(ObservableOperators.<Recording>count())
          .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
          .doOnCompleted(this::finishTask)
          .subscribe(this::setProgress)
      );
    }

    @Override
    public void onDestroy()
    {
      super.onDestroy();
      subscriptions.clear();
    }
  }
}
