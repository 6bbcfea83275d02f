/*
 * Watches locker and locker-recording changes and starts backups for lockers marked as synced.
 * pendingSyncState remembers each locker's last seen synced flag, keyed by the hash of its id and
 * seeded from the stored lockers. A change to a single locker recording backs it up when its
 * locker is synced, and a locker change that flips the flag from off to on backs up all of that
 * locker's recordings.
 */
package com.evvalor.androideye.cloud.locker.backup;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseBooleanArray;

import com.google.common.base.Objects;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.BackupManager;
import com.evvalor.androideye.data.Critique;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.RecordingStore;

import java.util.Collections;

public class LockerSyncObserver extends ContentObserver {

   /**
    * Missing keys read as false, so a locker not yet seen counts as unsynced.
    */
   private final SparseBooleanArray pendingSyncState = new SparseBooleanArray();

   public LockerSyncObserver(final Handler handler) {
      super(handler);
      rx.Observable.from(RecordingStore.getAllLockers()).forEach(this::recordSync);
   }

   private void recordSync(final Locker locker) {
      pendingSyncState.put(Objects.hashCode(locker.lockerId), locker.isSynced);
   }

   @Override
   public void onChange(boolean selfChange, Uri uri) {
      switch (LocalVideosProvider.uriMatcher.match(uri)) {
         // Matcher code 707 yields a single LockerRecording read from the changed URI; a null
         // result is ignored.
         case 707:
            LockerRecording rec = (LockerRecording) com.getbase.android.db.d.f.a(uri)
                  .a(getApp().getContentResolver())
                  .a(LockerRecording::new, (Object) null);
            if (rec != null) {
               if (isSynced(rec.getLockerId())) {
                  BackupManager.startBackup(getApp(), buildRequest(Collections.singleton(rec)));
               } else {
                  // Recordings in unsynced lockers aren't backed up, but critiques that haven't
                  // been composited are still processed.
                  if (rec.getRecording() instanceof Critique && !((Critique) rec.getRecording()).isComposited()) {
                     MissionControl.processCritiques(getApp(), Collections.singleton((Critique) rec.getRecording()));
                  }
               }
            }
            break;
         case 702:
         case 706:
            handleUri(uri);
            break;
      }

   }

   private boolean isSynced(String lockerId) {
      return pendingSyncState.get(Objects.hashCode(lockerId));
   }

   /**
    * Only recordings with no share state that are neither failed nor already on the server go into
    * the request.
    */
   private BackupManager.BackupRequest buildRequest(Iterable<LockerRecording> rec) {
      return new BackupManager.BackupRequest(rec)
            .setTargetStatus(2)
            .setRequestCode(465)
            .setSource(getClass().getSimpleName())
            .andFilter(Predicates.not(RecordingStore::hasShareState))
            .andFilter(RecordingStore::isNotFailed)
            .andFilter(RecordingStore::isNotOnServer);
   }

   private void handleUri(final Uri uri) {
      // The locker id is the second path segment; a URI with fewer segments gives null.
      String id = Iterables.get(uri.getPathSegments(), 1, null);
      Locker x = RecordingStore.getLocker(id);
      if (x != null) {
         // Example: a locker remembered as unsynced and now read as synced backs up all its
         // recordings; if it was already synced, or is now unsynced, only the remembered flag is
         // updated.
         if (x.isSynced && !isSynced(x.lockerId)) {
            Iterable<LockerRecording> toBackup =
                  RecordingStore.getLockerRecordingsWhere(x.lockerId, (String) null, (String[]) null);
            BackupManager.startBackup(getApp(), buildRequest(toBackup));
         }
         // Updated whether or not a backup started, so the next change compares against this
         // state.
         pendingSyncState.put(Objects.hashCode(x.lockerId), x.isSynced);
      }
   }

   private AndroidEyeApplication getApp() {
      return AndroidEyeApplication.getInstance();
   }

}
