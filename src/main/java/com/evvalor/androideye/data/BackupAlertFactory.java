/*
 * Produces the ShareAlert records shown for a recording backed up to a locker. Stored share alerts
 * that match both the recording id and the locker id are reused as they are. Only when none exist
 * is a new alert filled in from the locker recording: its title, ids, the current time and the
 * locker's name.
 */
package com.evvalor.androideye.data;

import android.content.Context;

import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.OptionalChain;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.apps.coachseye.free.R;

import java.util.LinkedList;
import java.util.List;

public class BackupAlertFactory
{
   /**
    * Sets viewedState to 2 and deliveryTime to the current time. shareAppName is the locker's
    * name, or the backup string resource when getLocker gives no locker.
    */
   private static ShareAlert fillBackupAlert(final Context context, final ShareAlert alert, final LockerRecording lockerRecording)
   {
      alert.alertType = Alert.Type.backup;
      alert.viewedState = 2;
      alert.alertText = lockerRecording.getRecording().getTitle();
      alert.deliveryTime = System.currentTimeMillis();
      alert.shareRecordingId = lockerRecording.getRecordingId();
      alert.shareLockerId = lockerRecording.getLockerId();
      alert.shareAppName = OptionalChain.of(RecordingStore.getLocker(lockerRecording.getLockerId()))
            .map(locker -> getLockerName(locker))
            .orValue(context.getString(R.string.backup));
      alert.shareVideoTitle = lockerRecording.getRecording().getTitle();
      return alert;
   }

   private static String getLockerName(Locker locker)
   {
      return locker.name;
   }

   private static FluentIterable<ShareAlert> queryBackupAlerts(final Context context, final LockerRecording recording)
   {
      // Two bound filters, ShareRecordingId=? and ShareLockerId=?, so an alert matches only the
      // same recording in the same locker. Each row is turned into a ShareAlert through its
      // constructor.
      return
         com.getbase.android.db.d.f.a(AlertContentProvider.getShareAlertsUri())
         .a("ShareRecordingId=?", recording.getRecordingId())
         .a("ShareLockerId=?", recording.getLockerId())
         .a(context)
         .a(ShareAlert::new);
   }

   public static List<ShareAlert> buildAlerts(final Context context, final LockerRecording recording)
   {
      List<ShareAlert> existingAlerts = new LinkedList<ShareAlert>();
      existingAlerts.addAll(queryBackupAlerts(context, recording).toList());
      // The new alert is returned unsaved; callers such as BackupManager save each alert in the
      // list.
      if(existingAlerts.isEmpty())
      {
         existingAlerts.add(fillBackupAlert(context, new ShareAlert(), recording));
      }
      return existingAlerts;
   }
}
