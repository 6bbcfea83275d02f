/*
 * Runs the recordings sync for the signed-in account. requestSync asks the platform for a sync,
 * and onPerformSync decides whether to run it. doSync then builds a BackupExecutor, refreshes
 * lockers from the server (or takes one locker from the local store), turns each locker into a
 * SyncState and hands the scheduled steps to the executor. It blocks until the executor shuts
 * itself down, then either reports the finished locker on lockerSyncedSubject or asks for another
 * sync. The cancelled flag, guarded by lock, is shared between the sync thread and onSyncCanceled,
 * and network or preference changes cancel pending backup workers when the current connection
 * isn't allowed.
 */
package com.evvalor.androideye.cloud.locker.backup;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.evvalor.android.cloudsdk.common.Network;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.OptionalChain;
import com.evvalor.androideye.cloud.device.DeviceRegistrationClient;
import com.evvalor.androideye.cloud.locker.sync.LockerBackupTask;
import com.evvalor.androideye.cloud.locker.sync.SyncState;
import com.evvalor.androideye.cloud.locker.sync.SyncStep;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.cloud.team.LockerRepository;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.preferences.keys.AccountPreferences;
import com.evvalor.androideye.preferences.keys.DebugPreferences;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.sql.SQL;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BackupAdapter extends AbstractThreadedSyncAdapter
      implements SharedPreferences.OnSharedPreferenceChangeListener {

   /**
    * Emits a locker id after a sync limited to that locker ends with no I/O errors and without
    * cancellation; full syncs emit nothing.
    */
   public static final rx.subjects.PublishSubject<String> lockerSyncedSubject = rx.subjects.PublishSubject.create();
   /**
    * Guards cancelled, which the sync thread reads between steps while onSyncCanceled sets it from
    * another thread.
    */
   private final Object lock = new Object();

   private BackupExecutor backupExecutor;
   private boolean cancelled = false;
   /**
    * Receives change notifications for recordings and lockers, and is also the object that
    * schedules and runs sync steps in cacheLockers.
    */
   private final BackupScheduler observer = new BackupScheduler(new Handler());
   private final String authority;

   public BackupAdapter(Context context, boolean autoInitialize) {
      super(context, autoInitialize);
      // Both registrations pass true, so changes to any descendant URI, such as a single recording
      // or locker, also reach the observer.
      getContext().getContentResolver()
            .registerContentObserver(LocalVideosProvider.RecordingUris.recordingsUri, true, observer);
      getContext().getContentResolver()
            .registerContentObserver(LocalVideosProvider.LockerUris.lockersUri, true, observer);
      authority = context.getString(R.string.recordings_authority);
   }

   public static boolean requestSync(Context context, SyncType type) {
      return requestSync(context, type, null);
   }

   /**
    * Returns true only when a sync was requested: a signed-in account must exist and
    * type.isAllowed() must hold, so BACKUP_ONLY with an idle scheduler returns false without
    * requesting anything.
    */
   public static boolean requestSync(
         Context context, SyncType type, String lockerId) {
      // "force" is read by onPerformSync to skip its idle check, and "expedited" is the platform
      // extra that asks for the sync to start promptly.
      Bundle bundle = BundleUtils.bundleOf("force", true, "expedited", true);
      if (lockerId != null) {
         // A locker id limits doSync to that one locker instead of refreshing every locker.
         bundle.putString("com.evvalor.androideye.extra.LOCKER_ID", lockerId);
      }
      try {
         String authority = context.getString(R.string.recordings_authority);
         Account account = AndroidEyeApplication.getAuthenticator().getAccount();
         if (type.isAllowed()) {
            ContentResolver.requestSync(account, authority, bundle);
            return true;
         }
      } catch (NotAuthorizedException e) {
         // There is no active user to sync for
         DebugLogger
               .logErrorWithThrowable(BackupAdapter.class, e, "No one is signed in for sync");
      }
      return false;
   }

   @Override
   public void onPerformSync(
         final Account account,
         final Bundle extras,
         String authority,
         ContentProviderClient provider,
         final SyncResult result) {

      DebugLogger.logDebugIfEnabled(this, "Perform Sync: %s %s", account, extras);

      final BackupScheduler scheduler = BackupScheduler.getInstance();
      // Unforced requests, such as the retry doSync issues with an empty bundle, only run while
      // the scheduler still has work; requests from requestSync always carry force and always
      // pass.
      if (scheduler.isIdle() && !extras.getBoolean("force")) {
         DebugLogger.logDebugIfEnabled(BackupAdapter.class, "No work to do, skipping sync");
         return;
      }

      // The whole backup runs inside runWithWriter with the writer from createDiskLog, which is
      // null unless backup logging is enabled.
      DebugLogger.runWithWriter(createDiskLog(), () -> runBackup(account, result, extras));
   }

   private void runBackup(Account account, SyncResult result, Bundle extras) {
      doSync(account, result, extras);
   }

   /**
    * Returns a new DiskLogWriter only when the debug preference for backup logging is on and the
    * file opens; a failure is logged and null is returned so the sync still runs.
    */
   private PrintWriter createDiskLog() {
      if (DebugPreferences.ENABLE_BACKUP_LOGGING.loadValue()) {
         try {
            return new DiskLogWriter();
         } catch (Exception e) {
            DebugLogger
                  .logErrorWithThrowable(BackupAdapter.class, e, "Failed opening disk log for backup");
         }
      }
      return null;
   }

   /**
    * Builds one SyncState per locker in a fresh factory keyed by locker id, then lets the
    * scheduler turn the whole factory into steps on backupExecutor; once cancelled, the remaining
    * lockers are skipped and no steps are scheduled.
    */
   private void cacheLockers(
         Iterable<Locker> lockers, SyncStatsRecorder stats) {
      BackupWorkerFactory factory = new BackupWorkerFactory();
      for (Locker locker : lockers) {
         if (isCancelled()) {
            continue;
         }
         SyncState state = LockerBackupTask.create(locker, stats);
         DebugLogger.logDebugIfEnabled(
               this,
               "Caching Locker: %s [id: %s remote: %d local: %d]",
               state.locker.name,
               state.locker.lockerId,
               state.remoteIds.size(),
               state.localIds.size());
         factory.put(locker.lockerId, state);
      }
      if (!isCancelled()) {
         List<SyncStep> tasks = observer.scheduleTasks(backupExecutor, factory, stats);
         DebugLogger.logDebugIfEnabled(this, "Created %d sync tasks", tasks.size());
         // Each step is passed to the scheduler's runStep in the order scheduleTasks returned
         // them.
         rx.Observable.from(tasks).forEach(observer::runStep);
      }

   }

   /**
    * The order matters: the server's lockers go to the session first, legacy records are upgraded
    * next, and only then are the lockers read back from RecordingStore and cached.
    */
   private void refreshLockers(final SyncStatsRecorder recorder) {
      if (!isCancelled()) {
         try {
            List<Locker> lockers = LockerRepository.getLockers(getContext());
            AccountSession.getInstance().updateLockers(lockers, true);
            UpgradeRecord.upgradeLegacyRecords();
            cacheLockers(RecordingStore.getAllLockers(), recorder);
         } catch (Exception e) {
            // A 403 from the server clears the device registration flag; every failure, 403 or
            // not, is logged and recorded as an I/O error, and no lockers are cached.
            if (UnexpectedStatusException.StatusCheck.hasStatus(e, 403)) {
               DeviceRegistrationClient.registrationFlag.set(Boolean.valueOf(false));
            }
            DebugLogger
                  .logErrorWithThrowable(this, e, "Exception retrieving remote lockers");
            recorder.recordIoError();
         }
      }
   }

   /**
    * Runs one sync pass on the sync thread and blocks until its executor is done, because the
    * finally block decides on a retry from result.stats.
    */
   private void doSync(Account account, SyncResult result, Bundle extras) {
      synchronized (lock) {
         // Reset first so a cancel from an earlier sync does not stop this one; onSyncCanceled
         // during this pass sets it again.
         cancelled = false;
      }

      BroadcastReceiver networkReceiver = new NetworkChangeReceiver();
      // Registered for the length of the pass so connectivity changes can cancel workers; it is
      // unregistered in the finally block.
      getContext().registerReceiver(networkReceiver, Network.CONNECTIVITY_FILTER);

      // A new executor for each pass; its constructor shows the ongoing backup notification with
      // id 13004, which hideNotification removes at the end.
      backupExecutor = new BackupExecutor(getContext(), 13004);

      if (!isCancelled()) {
         SyncStatsRecorder recorder = new SyncStatsRecorder(result);
         String onlyForLocker = extras.getString("com.evvalor.androideye.extra.LOCKER_ID");

         if (onlyForLocker == null) {
            DebugLogger.logDebugIfEnabled(this, "Refreshing Lockers");
            refreshLockers(recorder);
         } else {
            DebugLogger.logDebugIfEnabled(this, "Syncing Locker: %s", onlyForLocker);
            Iterable<Locker> locker = Collections.singleton(RecordingStore.getLocker(onlyForLocker));
            cacheLockers(locker, recorder);
         }

      } else {
         // Counting a cancelled pass as an I/O error sends the finally block to request another
         // sync.
         result.stats.numIoExceptions++;
      }

      try {
         // awaitTermination returns once the executor shuts itself down after its last task (see
         // afterExecute) or is shut down by onSyncCanceled; with nothing queued or running, it is
         // shut down here directly because afterExecute would never run.
         if (backupExecutor.getQueue().size() + backupExecutor.getActiveCount() > 0) {
            backupExecutor.awaitTermination(1, TimeUnit.DAYS);
         } else {
            backupExecutor.shutdown();
         }
      } catch (InterruptedException e) {
         DebugLogger.logErrorWithThrowable(
               BackupAdapter.class, e, "Interrupted waiting for executor to shutdown");
      } finally {
         DebugLogger.logDebugIfEnabled(BackupAdapter.class, "Backup completed:%s", result.stats);
         try {
            getContext().unregisterReceiver(networkReceiver);
         } catch (IllegalArgumentException e) {
            // Receiver was not registered
         }
         // Example: a full pass with no errors ends here without emitting; a pass limited to
         // locker "a" emits "a" on lockerSyncedSubject; a pass with one I/O error goes to the else
         // branch.
         if (result.stats.numIoExceptions == 0 && !isCancelled()) {
            DebugLogger
                  .logDebugIfEnabled(BackupAdapter.class, "Clearing periodic sync for successful backup");
            String onlyForLocker = BundleUtils.getString(extras, "com.evvalor.androideye.extra.LOCKER_ID");
            if (onlyForLocker != null) {
               DebugLogger
                     .logDebugIfEnabled(this, "Finished Syncing Locker: %s", onlyForLocker);
               lockerSyncedSubject.onNext(onlyForLocker);
            }
         } else {
            DebugLogger
                  .logDebugIfEnabled(BackupAdapter.class, "Scheduling periodic sync to finish failed backup");
            // The retry bundle has no force flag, so onPerformSync skips it if the scheduler is
            // idle by then.
            ContentResolver.requestSync(account, authority, new Bundle());
         }
         backupExecutor.hideNotification();
      }
   }

   /**
    * Only pauses: when the connection becomes allowed again nothing restarts here, and later work
    * comes from a new sync request.
    */
   private void onConnectivityChanged(Context context) {
      if (!isNetworkAllowed(context)) {
         pauseExecutor();
      }
   }

   @Override
   public void onSharedPreferenceChanged(
         SharedPreferences sharedPreferences, String key) {
      // Turning mobile-data backup on asks for a BACKUP_ONLY sync; either way connectivity is
      // rechecked, so turning it off while on mobile data cancels pending backup workers.
      if (Objects.equal(AccountPreferences.ACCOUNT_BACKUP_OVER_MOBILE_DATA.getKey(), key)) {
         if (AccountPreferences.ACCOUNT_BACKUP_OVER_MOBILE_DATA.loadValue()) {
            requestSync(getContext(), SyncType.BACKUP_ONLY);
         }
         onConnectivityChanged(getContext());
      }
   }

   /**
    * backupExecutor is null until the first doSync, so a change before any sync does nothing.
    */
   private void pauseExecutor() {
      if (backupExecutor != null) {
         backupExecutor.cancelAll();
      }
   }

   /**
    * Example: on mobile data the result follows the mobile-data backup preference, with no
    * connection it is false, and any other connection type returns true.
    */
   public static boolean isNetworkAllowed(Context context) {
      switch (Network.getConnectionType(context)) {
         case NO_CONNECTION:
            return false;
         case MOBILE_DATA:
            return AccountPreferences.ACCOUNT_BACKUP_OVER_MOBILE_DATA.loadValue();
         default:
            return true;
      }
   }

   private boolean isCancelled() {
      synchronized (lock) {
         return cancelled;
      }
   }

   /**
    * Sets cancelled before touching the executor so cacheLockers and doSync stop scheduling; the
    * executor then drops its backup workers and queue, and shutdownNow interrupts running threads,
    * which also ends the wait in doSync.
    */
   @Override
   public void onSyncCanceled() {
      DebugLogger.logDebugIfEnabled(BackupAdapter.class, "Request to cancel backup");
      synchronized (this.lock) {
         this.cancelled = true;
         if (this.backupExecutor != null) {
            this.backupExecutor.cancelAll();
            this.backupExecutor.purge();
            this.backupExecutor.shutdownNow();
         }
      }

      super.onSyncCanceled();
   }

   /**
    * One legacy recording row that carries a TeamId, read from a recordings cursor.
    */
   private static class UpgradeRecord {

      final long recordingId;
      final int backupStatus;
      String teamId;
      final String shareUrl;

      static void upgradeLegacyRecords() {
         upgradeAll();
      }

      UpgradeRecord(Cursor c) {
         teamId = readTeamId(c);

         recordingId = c.getLong(c.getColumnIndex("Id"));
         // A null IsBackup column reads as 0.
         backupStatus =
               Optional.fromNullable(SQL.getInt(c, "IsBackup")).or(0)
         ;
         shareUrl = SQL.getString(c, "TinyUrl");
      }

      private String readTeamId(Cursor c) {
         return OptionalChain.of(SQL.getString(c, "TeamId"))
               .orValue(RecordingStore.getCurrentUserTechSmithId());
      }

      /**
       * For each row whose TeamId equals the id of a stored locker, its recordingId, backupStatus
       * and shareUrl are passed to that locker's recordings URI, and a null TeamId is passed to
       * the recording's own URI; rows with no matching locker are not touched and are seen again
       * on the next refresh.
       */
      private static void upgradeAll() {
         FluentIterable<UpgradeRecord> records =
               com.getbase.android.db.d.f.a(LocalVideosProvider.RecordingUris.recordingsUri)
                     .a("TeamId IS NOT NULL", new Object[0])
                     .a(RecordingStore.getResolver())
                     .a(UpgradeRecord::new);

         // The lockers are read once before the loop, so every row is matched against the same
         // snapshot.
         FluentIterable<Locker> lockers = FluentIterable.from(RecordingStore.getAllLockers());

         for (final UpgradeRecord x : records) {

            boolean hasLocker = lockers.anyMatch(
                  input -> matchesLocker(x, input)
            );

            if (hasLocker) {
               com.getbase.android.db.d.f.b(LocalVideosProvider.LockerUris.lockerRecordingsUri(x.teamId))
                     .a("recordingId", x.recordingId)
                     .a("backupStatus", x.backupStatus)
                     .a("shareUrl", x.shareUrl)
                     .a(RecordingStore.getResolver());

               com.getbase.android.db.d.f.d(LocalVideosProvider.RecordingUris.recordingUri(x.recordingId))
                     .a("TeamId", (Object) null)
                     .a(RecordingStore.getResolver());

               DebugLogger
                     .logDebugIfEnabled(
                           BackupAdapter.class, "Upgraded %d into %s", x.recordingId, x.teamId);
            }
         }
      }

      private static boolean matchesLocker(
            final UpgradeRecord x, final Locker input) {
         // TextUtils.equals compares the strings by content and treats two nulls as equal.
         return TextUtils.equals(input.lockerId, x.teamId);
      }
   }

   /**
    * Registered only while doSync runs; forwards every connectivity broadcast to
    * onConnectivityChanged.
    */
   private class NetworkChangeReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         onConnectivityChanged(context);
      }
   }
}
