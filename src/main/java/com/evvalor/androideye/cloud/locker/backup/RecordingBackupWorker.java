/*
 * Backs up one local recording to cloud storage and reports the outcome through a stored upload
 * status and the sync counters. run first asks the cloud whether the file is already complete or
 * still in progress. Otherwise it composites or exports the recording as needed, creates the
 * remote file, uploads it in chunks and saves status 3, which getSubtasks turns into an
 * AddToLockerWorker. cancel may come from another thread: it sets a flag checked between steps,
 * signals cancelSubject to end composite and export streams, and cancels any chunked upload in
 * flight.
 */
package com.evvalor.androideye.cloud.locker.backup;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.google.common.base.Objects;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.Caches;
import com.evvalor.androideye.cloud.exception.DeviceUnregisteredException;
import com.evvalor.androideye.cloud.exception.InsufficientStorageException;
import com.evvalor.androideye.cloud.exception.SubscriptionExpiredException;
import com.evvalor.androideye.cloud.locker.sync.SyncStep;
import com.evvalor.androideye.composite.CompositeService;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper;
import com.evvalor.androideye.data.AlertContentProvider;
import com.evvalor.androideye.data.Critique;
import com.evvalor.androideye.data.Footage;
import com.evvalor.androideye.data.MediaStoreHelper;
import com.evvalor.androideye.data.MetadataWriter;
import com.evvalor.androideye.data.PostUploadAction;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.encoder.service.local.CompositeEncoder;
import com.evvalor.androideye.encoder.service.local.CritiqueExportProfile;
import com.evvalor.androideye.encoder.service.local.FootageExportProfile;
import com.evvalor.androideye.encoder.service.local.RecordingExporter;
import com.evvalor.androideye.share.ShareUpdater;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.storage.upload.ChunkedFileReader;
import com.evvalor.cloudsdk.storage.upload.FileDataSource;
import com.evvalor.cloudsdk.storage.upload.TaskManager;
import com.evvalor.cloudsdk.storage.upload.TransferListener;
import com.evvalor.cloudsdk.storage.upload.UploadItem;
import com.evvalor.cloudsdk.storage.v6.ChunkedUploadTask;
import com.evvalor.cloudsdk.storage.v6.CreateFileRequest;
import com.evvalor.cloudsdk.storage.v6.GetFileInfoRequest;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

class RecordingBackupWorker implements SyncStep {
  private final Authenticator authenticator;
  public final BackupState state;
  private final SyncStatsRecorder statsRecorder;
  /**
   * Set only by cancel. checkCanceled reads it under the same instance lock.
   */
  private boolean canceled = false;
  /**
   * Non-null only while uploadFile is sending, so cancel can reach the upload in flight.
   */
  private ChunkedUploadTask activeUpload = null;
  /**
   * Emits when cancel is called. The composite and export streams stop at that signal through
   * takeUntil.
   */
  public final rx.subjects.PublishSubject<Object> cancelSubject = rx.subjects.PublishSubject.create();

  public long getRecordingLocalId() {
    return state.getRecording().getId();
  }

  public RecordingBackupWorker(Authenticator authenticator, BackupState state, SyncStatsRecorder syncResultStats) {
    this.authenticator = authenticator;
    this.state = state;
    statsRecorder = syncResultStats;
  }

  private Context getContext() {
    return AndroidEyeApplication.getInstance();
  }

  @Override
  public void run() {
    // A worker canceled before it starts does nothing else and is counted as an I/O error.
    if (canceled) {
      statsRecorder.recordIoError();
      return;
    }
    try {
      if (state.getRecording() == null) {
        DebugLogger.logDebug(RecordingBackupWorker.class, "%s has no local recording - skipping", state.getRemoteRecording().getCloudId());
        // A remote entry with no local recording cannot be uploaded, so it is counted as a
        // conflict.
        statsRecorder.recordConflict();
      } else if (isUploading() && state.getRemoteRecording().getUploadState() == 1) {
        // A remote file that exists but is incomplete, with upload state 1, gets a queued sync
        // request instead of a second upload. isUploading and isUploaded each make their own
        // file-info request.
        PostUploadAction action = new PostUploadAction()
            .setRecordingId(state.getRemoteRecording().getId())
            .setAction("com.evvalor.androideye.data.PostUploadAction.ACTION_REQUEST_SYNC")
            .setUploadType(2);
        RecordingStore.queueUpload(action);
      } else if (isUploaded()) {
        DebugLogger.logDebug(RecordingBackupWorker.class, "%d is uploaded - added to locker", state.getRecording().getId());
        // The file is already complete in the cloud. Status 3 is what makes getSubtasks hand this
        // recording to AddToLockerWorker.
        state.remoteItem.status = 3;
        state.getRemoteRecording().withUploadItem(state.remoteItem).save(true);
        statsRecorder.recordUpdate();
      } else {
        DebugLogger.logDebug(RecordingBackupWorker.class, "%d needs upload - uploading", state.getRecording().getId());
        // Status 0 is saved before the long export and upload begin.
        state.remoteItem.status = 0;
        state.getRemoteRecording().withUploadItem(state.remoteItem).save(true);

        try {
          prepareAndUpload(getContext());
          DebugLogger.logDebug(RecordingBackupWorker.class, "%d exported and uploaded", state.getRecording().getId());
          state.remoteItem.status = 3;
          state.getRemoteRecording().withUploadItem(state.remoteItem).save(true);
          statsRecorder.recordUpdate();
        } catch (InsufficientStorageException ex) {
          // Each of these exceptions maps to its own status: InsufficientStorageException to 1001,
          // SubscriptionExpiredException to 1002 and DeviceUnregisteredException to 1003. All
          // three are counted as skipped.
          setStatusAndMarkViewed(1001);
          statsRecorder.recordSkipped();
        } catch (SubscriptionExpiredException ex) {
          setStatusAndMarkViewed(1002);
          statsRecorder.recordSkipped();
        } catch (DeviceUnregisteredException ex) {
          setStatusAndMarkViewed(1003);
          statsRecorder.recordSkipped();
        } catch (CancellationException ex) {
          // Cancellation saves status 2 and changes none of the sync counters.
          state.remoteItem.status = 2;
          state.getRemoteRecording().withUploadItem(state.remoteItem).save(true);
          // a canceled upload drops its share alerts instead of marking them viewed
          com.getbase.android.db.d.f.c(AlertContentProvider.getShareAlertsUri())
              .a("ShareRecordingId=" + state.getRecordingId())
              .a(getContext().getContentResolver());

        } catch (FileNotFoundException ex) {
          // This catch has to come before the broader IOException one. A missing file therefore
          // counts as skipped rather than as an I/O error.
          setStatusAndMarkViewed(1);
          statsRecorder.recordSkipped();
        } catch (InterruptedException | ExecutionException | IOException ex) {
          setStatusAndMarkViewed(1);
          statsRecorder.recordIoError();
        }
      }
    } catch (SQLiteConstraintException e) {
      // A constraint failure while saving is only logged; no counter changes.
      DebugLogger.logErrorWithThrowable(RecordingBackupWorker.class, e, "Constraint failure saving remote. Video was likely deleted");
    }
  }

  /**
   * Saves the given status, then marks the recording's share alerts as viewed.
   */
  private void setStatusAndMarkViewed(int status) {
    state.remoteItem.status = status;
    state.getRemoteRecording().withUploadItem(state.remoteItem).save(true);
    com.getbase.android.db.d.f.d(AlertContentProvider.getContentUri())
        .a("ViewedState", 1)
        .a("_id IN ( SELECT _id FROM ShareAlerts WHERE ShareRecordingId=" + state.getRecordingId() + " )")
        .a(getContext().getContentResolver());
  }

  /**
   * A critique that is not yet composited is only composited in this pass. A composited critique
   * that is not exported is exported. Footage that is not exported is exported under
   * CompositeService.lock. HTTP 507 becomes InsufficientStorageException and 403 becomes
   * DeviceUnregisteredException; any other failure leaves as an IOException, wrapped if needed.
   */
  private void prepareAndUpload(Context context) throws DeviceUnregisteredException, InsufficientStorageException,
      SubscriptionExpiredException, IOException, InterruptedException, ExecutionException {
    try {
      if (state.getRecording() instanceof Critique) {
        Critique critique = (Critique) state.getRecording();
        if (!critique.isComposited()) {
          compositeCritique(context, new UploadProgressSubscriber(getRecordingLocalId(), "composite", .1f), critique);
        } else if (!critique.isExported()) {
          if (isPendingExport(critique)) {
            exportRecording(context,
                new UploadProgressSubscriber(getRecordingLocalId(), "export", .1f), critique,
                new CritiqueExportProfile());
          }
        }
      } else if (state.getRecording() instanceof Footage && !state.getRecording().isExported() && isPendingExport(state.getRecording())) {
        synchronized (CompositeService.lock) {
          exportRecording(context, new UploadProgressSubscriber(getRecordingLocalId(), "export", .1f), state.getRecording(),
              new FootageExportProfile());
        }
      }
      // Cancellation is checked between preparing and uploading, and again after the upload, so a
      // cancel that lands during the upload still surfaces.
      checkCanceled();
      uploadRecording(new UploadProgressSubscriber(getRecordingLocalId(), "upload", .9f), false);
      checkCanceled();
    } catch (CancellationException ex) {
      // Rethrown unchanged, because CancellationException is unchecked and the general catch below
      // would otherwise wrap it.
      DebugLogger.logDebug(RecordingBackupWorker.class, "%d was canceled", state.getRecording().getId());

      throw ex;
    } catch (Exception ex) {
      DebugLogger.logErrorWithThrowable(RecordingBackupWorker.class, ex, "%d failed backing up video", state.getRecording().getId());

      if (UnexpectedStatusException.StatusCheck.hasStatus(ex, 507)) {
        throw new InsufficientStorageException(ex);
      }
      if (UnexpectedStatusException.StatusCheck.hasStatus(ex, 403)) {
        throw new DeviceUnregisteredException(ex);
      }
      throw ex instanceof IOException ? (IOException) ex : new IOException(ex);
    }
  }

  /**
   * Creates the remote file when there is no guid yet or when retrying, then uploads. If the first
   * upload answers 404, the method calls itself once with retryOnNotFound true. For example, guid
   * "x" gets a 404, so a new file is created and uploaded; a second 404 is thrown to the caller.
   */
  private void uploadRecording(UploadProgressSubscriber progress, boolean retryOnNotFound) throws IOException {
    final long recordingId = state.getRecording().getId();
    state.remoteItem._id = (int) recordingId;
    if (retryOnNotFound || StringUtils.isBlank(state.remoteItem.guid)) {
      createRemoteFile();
    }
    checkCanceled();

    state.remoteItem.localPath = state.getRecording().getFilePath();

    try {
      uploadFile(progress);
    } catch (UnexpectedStatusException ex) {
      if (!retryOnNotFound && ex.status == 404) {
        DebugLogger.logDebug(RecordingBackupWorker.class, "%d remote '%s' was deleted - reuploading", state.getRecording().getId(), state.remoteItem.guid);

        uploadRecording(progress, true);
      } else {
        throw ex;
      }
    }
  }

  /**
   * Builds the chunked upload task under the instance lock. A concurrent cancel therefore either
   * sets the flag before the task exists, or finds activeUpload set and cancels it.
   */
  private void uploadFile(final UploadProgressSubscriber listener) throws IOException {
    FileDataSource fileSource = new FileDataSource(new File(state.getRecording().getFilePath()));
    synchronized (this) {
      try {
        checkCanceled();
      } catch (CancellationException ex) {
        // The finally below is not reached from here, so the file source is closed before
        // rethrowing.
        fileSource.close();
        throw ex;
      }
      final long recordingId = state.getRecordingId();
      activeUpload = new ChunkedUploadTask(authenticator,
          state.remoteItem,
          new ChunkedFileReader(fileSource, TaskManager.getInstance().getChunkSize()));

      // Progress is also published to Caches.floatsByLongId under the recording id: 0 when paused,
      // each fraction while sending, 1 and then completion on success, and the error on failure.
      activeUpload.addListener(new TransferListener() {
        @Override
        public void onPaused(UploadItem item) {
          Caches.floatsByLongId.publish(recordingId, 0f);
        }

        @Override
        public void onProgress(UploadItem item, float progress) {
          listener.setProgress(progress);
          Caches.floatsByLongId.publish(recordingId, progress);
        }

        @Override
        public void onSuccess(UploadItem item) {
          Caches.floatsByLongId.publish(recordingId, 1f);
          Caches.floatsByLongId.complete(recordingId);
        }

        @Override
        public void onFailure(UploadItem item, Throwable ex) {
          Caches.floatsByLongId.fail(recordingId, ex);
        }
      });
    }
    try {
      // The upload result is passed to the task's onSuccess. Any exception goes to its onFailure
      // and is then rethrown.
      activeUpload.onSuccess(activeUpload.upload());
    } catch (Exception ex) {
      activeUpload.onFailure(ex);
      throw ex;
    } finally {
      fileSource.close();
      // Cleared under the lock so a later cancel does not reach a finished task.
      synchronized (this) {
        activeUpload = null;
      }
    }
  }

  @Override
  public long getPriority() {
    return state.getRecording().getPriority();
  }

  @Override
  public Iterable<? extends SyncStep> getSubtasks() {
    DebugLogger.logDebug(RecordingBackupWorker.class, "Getting next worker %b %d", canceled, state.remoteItem.status);

    // Only a backup that was not canceled and reached status 3 continues to the locker step. This
    // worker's state serves as that step's recording container.
    if (!canceled && state.remoteItem.status == 3) {
      return Collections.singleton(new AddToLockerWorker(authenticator, statsRecorder, state));
    } else {
      return Collections.emptyList();
    }
  }

  private boolean isUploaded() {
    GetFileInfoRequest.FileInfo fileInfo = findUploadInfo(authenticator, state);
    return fileInfo != null && fileInfo.isComplete;
  }

  private boolean isUploading() {
    GetFileInfoRequest.FileInfo uploadInfo = findUploadInfo(authenticator, state);
    return uploadInfo != null && !uploadInfo.isComplete;
  }

  /**
   * Returns null when there is no cloud id or the request throws IOException. A failed lookup
   * therefore makes both isUploaded and isUploading false, which leads run into the upload branch.
   */
  private GetFileInfoRequest.FileInfo findUploadInfo(Authenticator authenticator, BackupState state) {
    if (!StringUtils.isBlank(state.getRemoteRecording().getCloudId())) {
      try {
        return new GetFileInfoRequest().getFileInfo(authenticator, state.getRemoteRecording().getCloudId());
      } catch (IOException ex) {
        return null;
      }
    } else {
      return null;
    }
  }

  private void createRemoteFile()
      throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException, UnexpectedStatusException {
    // Metadata is written to the recording before the remote file is created.
    new MetadataWriter().write(state.getRecording());

    String orgId = RecordingStore.getOrganizationId(state.getRecordingId());
    // A null organization id, or one equal to the current user's id, creates the file without an
    // organization. Any other id creates it under that organization.
    if (orgId == null || Objects.equal(orgId, RecordingStore.getCurrentUserTechSmithId())) {
      state.remoteItem.guid = new CreateFileRequest()
          .createFile(authenticator, new File(state.getRecording().getFilePath()).getName()).fileId;
    } else {
      state.remoteItem.guid = new CreateFileRequest()
          .createFile(authenticator, new File(state.getRecording().getFilePath()).getName(), orgId, null).fileId;
    }

    // The new guid is saved at once, so a later attempt reuses it instead of creating another
    // file.
    state.getRemoteRecording().withUploadItem(state.remoteItem).save(true);
  }

  /**
   * Synchronized with cancel, so the flag is read under the same lock it is written under.
   */
  private synchronized void checkCanceled() {
    if (canceled) {
      throw new CancellationException();
    }
  }

  private boolean isPendingExport(Recording recording) {
    // True when the recording has never been exported or its export is out of date.
    return !recording.isExported() || !recording.isExportUpToDate();
  }

  private void compositeCritique(Context context, UploadProgressSubscriber progress, final Critique critique) throws IOException {
    // Composited state is checked again inside the lock, because another holder of
    // CompositeService.lock may have finished the composite meanwhile.
    synchronized (CompositeService.lock) {
      if (!critique.isComposited()) {
        checkCanceled();
        final String outputPath = critique.getCompositePath();

        // doOnCompleted sits upstream of takeUntil. A cancel signal therefore ends the stream
        // without the composite path being saved and shared.
        CompositeEncoder.composite(context, critique, outputPath, true)
            .doOnCompleted(() -> saveCompositeAndShare(critique, outputPath, context))
            .takeUntil(cancelSubject)
            .subscribe(progress);

        // The check requires the critique to report that it is now composited.
        Checks.check(critique.isComposited(), "Composite Failed!");
      }
    }
  }

  private static void saveCompositeAndShare(Critique critique, String outputPath, Context context) {
    critique.setCompositePath(outputPath);
    MediaStoreHelper.insertVideo(context, critique);
    ShareUpdater.update(context, critique);
  }

  private void exportRecording(Context context, UploadProgressSubscriber progressListener, Recording recording,
                               RecordingExporter.Profile profile) throws IOException {
    // The cancel check and the IN_PROGRESS status happen together under the lock. A cancel that
    // comes first therefore keeps the export from being marked as started.
    synchronized (this) {
      checkCanceled();
      RecordingStore.setExportStatus(state.getRecordingId(), LocalVideosDatabaseHelper.ConvertStatus.IN_PROGRESS);
    }

    RecordingExporter encoder = new RecordingExporter(context, recording);
    encoder.export(profile)
        .takeUntil(cancelSubject)
        .subscribe(progressListener);

    // The check requires the exporter's recording to report that it is exported.
    Checks.check(encoder.getRecording().isExported(), "Export Failed!");
  }

  /**
   * Cancellation does not interrupt code between checks. run notices it at the next checkCanceled,
   * while cancelSubject ends any composite or export stream and any active upload is canceled
   * directly.
   */
  synchronized void cancel() {
    canceled = true;
    cancelSubject.onNext("Canceled!");
    if (activeUpload != null) {
      activeUpload.cancel();
    }
  }

}
