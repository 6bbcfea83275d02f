/*
 * Changes the backup status of a batch of locker recordings and brings their backup alerts up to
 * date. A BackupRequest collects the recordings, a filter, the target status, the request code and
 * a source label. startBackup then runs one SyncTask over them. For each recording that passes the
 * filter, the task makes sure a RemoteRecording row exists, sets the status and saves the
 * recording's backup alerts. Afterwards it asks for a backup-only sync when the target status is 2
 * or 4.
 */
package com.evvalor.androideye.data;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.locker.sync.SyncTask;
import com.evvalor.androideye.cloud.locker.backup.BackupAdapter;
import com.evvalor.androideye.cloud.locker.backup.SyncType;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.utilities.DebugLogger;

import java.util.Collections;

public class BackupManager
{
   public static class BackupRequest
   {

      private final Iterable<LockerRecording> recordings;
      /**
       * The default filter skips recordings already at the target status. It reads targetStatus
       * each time it runs, so a later setTargetStatus still takes effect.
       */
      private Predicate<LockerRecording> filter = this::isNotTargetStatus;
      private int targetStatus = 2;
      private int requestCode = 0;
      private String source = "Library";

      public BackupRequest(Iterable<LockerRecording> recordings)
      {
         // Copied into an immutable list, so later changes to the caller's iterable do not affect
         // the request.
         this.recordings = ImmutableList.copyOf(recordings);
      }

      private boolean isNotTargetStatus(LockerRecording input)
      {
         return input.getStatus() != targetStatus;
      }

      public BackupRequest(LockerRecording recording)
      {
         this(Collections.singletonList(recording));
      }

      public static BackupRequest forRecording(LockerRecording recording)
      {
         // Target status 2 with request code 465; the source stays "Library".
         return new BackupRequest(recording).setTargetStatus(2).setRequestCode(465);
      }

      public BackupRequest setTargetStatus(int targetStatus)
      {
         this.targetStatus = targetStatus;
         return this;
      }

      public BackupRequest andFilter(Predicate<LockerRecording> filter)
      {
         // Each call ANDs one more condition onto the existing filter, so a recording must pass
         // every condition, including the default status check.
         this.filter = Predicates.and(this.filter, filter);
         return this;
      }

      public BackupRequest setRequestCode(int requestCode)
      {
         this.requestCode = requestCode;
         return this;
      }

      public BackupRequest setSource(String source)
      {
         this.source = source;
         return this;
      }

      public Iterable<LockerRecording> getRecordings()
      {
         return recordings;
      }

      public Predicate<LockerRecording> getFilter()
      {
         return filter;
      }

      public int getTargetStatus()
      {
         return targetStatus;
      }

      public int getRequestCode()
      {
         return requestCode;
      }

      public String getSource()
      {
         return source;
      }
   }

   public static void startBackup(final Context context, final BackupRequest request)
   {
      DebugLogger.logDebugIfEnabled(BackupManager.class, "Backup Request: source: %s", request.getSource());
      SyncTask task =
            new SyncTask(request.getRequestCode())
            {
               @Override
               public void doWork()
               {
                  for(LockerRecording recording : request.getRecordings())
                  {
                     // Example: with target 2, a recording already at status 2 fails the default
                     // filter and is skipped entirely; one at status 0 goes through the steps
                     // below.
                     if(request.getFilter().apply(recording))
                     {
                        if(request.getTargetStatus() == 2)
                        {
                           Analytics.track(Events.Backup.REQUESTED, "Source", request.getSource());
                        }
                        // The RemoteRecording row, keyed by the recording id, is created before
                        // the status change so the recording has one afterwards.
                        if(recording.getRemoteRecording() == null)
                        {
                           new RemoteRecording().withId(recording.getRecordingId()).save(true);
                        }
                        recording.setStatus(request.getTargetStatus());
                        for(ShareAlert alert : BackupAlertFactory.buildAlerts(context, recording))
                        {
                           alert.save(context);
                        }
                     }
                  }
                  // Runs once after the loop, even if every recording was filtered out. Other
                  // target values only change local state and alerts.
                  if(request.getTargetStatus() == 2 ||
                     request.getTargetStatus() == 4)
                  {
                     BackupAdapter.requestSync(context, SyncType.BACKUP_ONLY);
                  }
               }
            };
      // Passes the context as an activity only when it is a FragmentActivity; otherwise null is
      // passed.
      task.start(context instanceof FragmentActivity ? (FragmentActivity)context : null);
   }
}
