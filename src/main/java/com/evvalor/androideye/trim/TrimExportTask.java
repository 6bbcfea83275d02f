/*
 * Encodes the chosen range of a video into a new 1920x1080 file and adds it to the recording
 * store. export shows a progress dialog, runs the encoder on an IO thread and reports its progress
 * as percentages on the main thread. doneSubject can end the stream early, and on completion the
 * new footage is saved unless the user cancelled. Unsubscribing, whether through completion, error
 * or from outside, dismisses the dialog and restores the screen flags.
 */
package com.evvalor.androideye.trim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import com.evvalor.android.rx.NumberUtils;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.OptionalChain;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.details.DetailActivity;
import com.evvalor.androideye.encoder.service.local.LocalEncoder;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.ScreenFlagController;

import java.io.File;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Background task to perform a compression/export.
 */
public class TrimExportTask {

  private final int inPoint;
  private final int outPoint;
  private final Uri uri;
  private final Activity activity;
  private File outputFile;
  /**
   * Set only by the dialog's cancel and read by the completion handler to decide whether to save.
   */
  private boolean cancelled;
  private final RecordingContainer recording;

  public TrimExportTask(Activity activity, Uri uri, int in, int out, RecordingContainer recording) {
    this.activity = activity;
    this.uri = uri;
    inPoint = in;
    outPoint = out;
    this.recording = recording;
  }

  public final PublishSubject<Boolean> doneSubject = PublishSubject.create();

  private Observable<Float> startExport() {
    try {
      // A storage failure is returned as an error Observable rather than thrown, so export's error
      // handler shows the failure dialog.
      outputFile = new File(FileUtilities.getNewFilePath(activity, FileUtilities.FileType.VIDEO));
      return LocalEncoder.encode(activity, uri, outputFile, 1920, 1080, inPoint, outPoint);
    } catch (FileUtilities.StorageUnavailableException e) {
      return Observable.error(e);
    }
  }

  public Subscription export() {
    final ScreenFlagController screenFlags =
            new ScreenFlagController(activity, ScreenFlagController.FLAG_KEEP_SCREEN_AWAKE |
                                               ScreenFlagController.FLAG_LOCK_ORIENTATION);
    final ProgressDialog progress = new ProgressDialog(activity);
    progress.setTitle(activity.getString(R.string.trim_activity_save_title));
    progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progress.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    progress.setCanceledOnTouchOutside(false);
    progress.setOnCancelListener(di -> onCancelRequested(di));
    progress.show();
    // Float progress becomes an integer percentage and repeated values are dropped, so the dialog
    // updates only when the number changes. takeUntil completes the stream as soon as doneSubject
    // emits, so completion also follows a cancel; the cancelled flag is what stops that case from
    // saving a file.
    return startExport().takeUntil(doneSubject).map(NumberUtils::toPercent).distinctUntilChanged()
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .doOnUnsubscribe(() -> progress.dismiss())
                        .doOnUnsubscribe(screenFlags::reapplyFlags)
                        .subscribe((Integer progressPercentage) -> progress
                                .setProgress(progressPercentage.intValue()), e -> showError(e),
                           () -> { if (!cancelled) saveRecording(); });
  }

  /**
   * Cancelling does not stop the encoder. Emitting on doneSubject ends the subscription, so no
   * further progress or save reaches the activity.
   */
  private void onCancelRequested(DialogInterface di) {
    // We don't actually have any way to abandon processing right now, but we
    // can make sure we don't arbitrarily wake up.
    cancelled = true;
    markDone();
  }

  private void showError(Throwable e) {
    DebugLogger.logErrorWithThrowable(this, e, "Export Failed!");
    new AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.trim_fail_title))
            .setMessage(activity.getString(R.string.trim_fail_message))
            .setNegativeButton(R.string.ok, null)
            .create().show();
  }

  private void saveRecording() {
    RecordingContainer rc;
    // A locker recording passes its locker id to the new footage; any other source, or none, is
    // added with a null locker id.
    if (recording instanceof LockerRecording) {
      LockerRecording lockerRecording = (LockerRecording) recording;
      rc = RecordingStore.addFootage(outputFile.getPath(),
                                     OptionalChain.of(lockerRecording)
                                                  .map(LockerRecording::getLockerId)
                                                  .getValue());
    } else {
      rc = RecordingStore.addFootage(outputFile.getPath(), (String) null);
    }
    // With a source recording, the new footage takes its title and metadata; with none, it gets
    // the untitled name. The detail screen then opens on the new recording.
    if (recording != null) {
      RecordingStore.renameRecording(rc.getRecordingId(), recording.getRecording().getTitle(), false);
      Recording.applyMetadata(AndroidEyeApplication.getInstance(), rc.getRecordingId(),
                  recording.getRecording().getMetadata());
    } else {
      RecordingStore.renameRecording(rc.getRecordingId(), activity.getString(R.string.untitled_video), false);
    }
    Intent intent = new Intent(activity, DetailActivity.class);
    RecordingIntents.putRecordingContainer(intent, rc);
    activity.startActivity(intent);
  }

  /**
   * Ends the stream through takeUntil; when called from outside, cancelled stays false, so
   * completion saves whatever output file was written.
   */
  public void markDone() {
    doneSubject.onNext(true);
  }
}
