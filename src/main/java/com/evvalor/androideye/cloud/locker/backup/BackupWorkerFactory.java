/*
 * Holds one SyncState per locker id for a sync pass and turns recordings into sync steps.
 * createTasks chooses between adding an already uploaded recording to a locker and uploading a
 * converted recording, and createTask builds a delete step. All these steps share one
 * authenticator taken from the stored states.
 */
package com.evvalor.androideye.cloud.locker.backup;

import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.locker.sync.SyncState;
import com.evvalor.androideye.cloud.locker.sync.SyncStep;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.utilities.DebugLogger;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public class BackupWorkerFactory extends ConcurrentHashMap<String, SyncState> {

   /**
    * Uses the authenticator of the first state in the map's iteration order, or the application's
    * authenticator when the map is empty.
    */
   private Authenticator defaultAuthenticator() {
      return FluentIterable.from(values()).first().transform(
            BackupWorkerFactory::authenticatorOf
      ).or(
            BackupWorkerFactory::appAuthenticator
      );
   }

   private static Authenticator authenticatorOf(SyncState input) {
      return input.authenticator;
   }

   private static Authenticator appAuthenticator() {
      return AndroidEyeApplication.getAuthenticator();
   }

   public Iterable<SyncStep> createTasks(
         RecordingContainer container, SyncStatsRecorder recorder) {
      Authenticator authenticator = defaultAuthenticator();

      // Upload state 3 is checked before conversion, so a recording in that state always gets an
      // AddToLockerWorker and never a new upload.
      if (container.getRemoteRecording() != null && container.getRemoteRecording().getUploadState() == 3) {
         return Collections.<SyncStep>singleton(new AddToLockerWorker(authenticator, recorder, container));
      }

      LocalVideosDatabaseHelper.ConvertStatus convertStatus = container.getRecording().getConvertStatus();
      // Any other recording is uploaded only once its conversion is COMPLETE; otherwise it is
      // logged and gets no task in this pass.
      if (convertStatus == LocalVideosDatabaseHelper.ConvertStatus.COMPLETE) {
         return Collections.<SyncStep>singleton(
               new RecordingBackupWorker(authenticator, new BackupState(container), recorder));
      } else {
         DebugLogger
               .logDebugIfEnabled(this, "Ignoring recording: %d", container.getRecordingId());
      }
      return Collections.emptyList();
   }

   public SyncStep createTask(
         LockerRecording recording, SyncStatsRecorder recorder) {
      return new DeleteFromLockerWorker(defaultAuthenticator(), recording, recorder);
   }
}
