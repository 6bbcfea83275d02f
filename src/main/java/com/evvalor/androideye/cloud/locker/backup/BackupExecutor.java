/*
 * Runs the sync steps of one backup pass on a fixed pool of five threads, taking queued steps by
 * ascending SyncStep priority. pendingTasks mirrors every submitted task until it finishes, so
 * RecordingBackupWorker tasks can be found by recording id and cancelled whether they are queued
 * or running. Finished steps may submit subtasks, and the pool shuts itself down once nothing is
 * left, which ends the wait in BackupAdapter.doSync. The ongoing notification lasts from
 * construction until hideNotification.
 */
package com.evvalor.androideye.cloud.locker.backup;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.cloud.locker.sync.SyncStep;
import com.evvalor.androideye.notifications.AppNotificationBuilder;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DebugLogger;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class BackupExecutor extends ThreadPoolExecutor
      implements RejectedExecutionHandler {

   /**
    * Lower priority values come first because PriorityBlockingQueue hands out its least element; a
    * pair where either task is not a SyncStep compares equal and has no defined order.
    */
   private static int comparePriority(Runnable a, Runnable b) {
      if (a instanceof SyncStep && b instanceof SyncStep) {
         return Long.compare(
               ((SyncStep) a).getPriority(), ((SyncStep) b).getPriority());
      }
      return 0;
   }

   public static final Comparator<Runnable> COMPARATOR = BackupExecutor::comparePriority;

   private final List<Runnable> pendingTasks =
         Collections.synchronizedList(new LinkedList<Runnable>());
   private final Context context;
   private final int notificationId;

   BackupExecutor(Context context, int notificationId) {
      // With core and maximum both 5 and an unbounded queue, a sixth concurrent task waits in the
      // queue, so the priority order applies only to tasks that could not start at once.
      super(
            5,
            5,
            1,
            TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(11, COMPARATOR));
      this.context = context;
      this.notificationId = notificationId;
      showForegroundNotification();
      // Set after the notification is shown; tasks submitted after shutdown reach
      // rejectedExecution and are only logged, not run.
      setRejectedExecutionHandler(this);
   }

   private void showForegroundNotification() {
      NotificationCompat.Builder builder =
            new AppNotificationBuilder(context)
                  .setContentTitle(context.getString(R.string.backup_notification_title))
                  .setOnlyAlertOnce(true)
                  .setOngoing(true)
                  .setProgress(0, 0, true);

      NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      // A Service context becomes a foreground service with this notification; any other context
      // just posts it.
      if (context instanceof android.app.Service) {
         ((android.app.Service) context).startForeground(notificationId, builder.build());
      } else {
         manager.notify(notificationId, builder.build());
      }
   }

   public void hideNotification() {
      if (context instanceof android.app.Service) {
         ((android.app.Service) context).stopForeground(true);
      }
      ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
            .cancel(notificationId);
   }

   /**
    * Joins the queued tasks with pendingTasks, which still holds running ones, and keeps only
    * RecordingBackupWorker entries; a queued worker can appear in both parts.
    */
   private List<RecordingBackupWorker> getPendingTasks() {
      synchronized (pendingTasks) {
         return FluentIterable.from((Iterable) getQueue())
               .append(pendingTasks)
               .filter(RecordingBackupWorker.class)
               .toList();
      }
   }

   public boolean hasTask(final long id) {
      return findTask(id) != null;
   }

   public void cancelTask(long id) {
      removeTask(findTask(id));
   }

   /**
    * remove only takes the task out of the queue, so for a task already running the cancel call is
    * what reaches it; null, from a failed findTask, is ignored.
    */
   public void removeTask(RecordingBackupWorker task) {
      if (task != null) {
         pendingTasks.remove(task);
         task.cancel();
         remove(task);
      }
   }

   /**
    * Only RecordingBackupWorker tasks are cancelled; other SyncStep kinds stay queued or running.
    */
   public void cancelAll() {
      rx.Observable.from(getPendingTasks())
            .forEach(this::removeTask);
   }

   private RecordingBackupWorker findTask(final long id) {
      return FluentIterable.from(getPendingTasks()).firstMatch(value -> matchesId(id, value)).orNull();
   }

   private static boolean matchesId(long id, RecordingBackupWorker value) {
      return value.getRecordingLocalId() == id;
   }

   /**
    * Recorded before submitting so the task is tracked while it is queued or running.
    */
   @Override
   public void execute(Runnable command) {
      pendingTasks.add(command);
      super.execute(command);
   }

   @Override
   public void purge() {
      super.purge();
      pendingTasks.clear();
   }

   @Override
   public boolean remove(Runnable command) {
      pendingTasks.remove(command);
      return super.remove(command);
   }

   /**
    * Subtasks are submitted before the shutdown check, so they enter pendingTasks and keep the
    * pool alive; for example, a step with two subtasks sets newWorkPending and submits both, and
    * the pool shuts down only after they and their own subtasks finish.
    */
   @Override
   protected void afterExecute(Runnable r, Throwable t) {
      super.afterExecute(r, t);
      pendingTasks.remove(r);
      boolean newWorkPending = false;
      if (r instanceof SyncStep) {
         for (SyncStep subTask : ((SyncStep) r).getSubtasks()) {
            newWorkPending = true;
            execute(subTask);
         }
      }

      DebugLogger
            .logDebugIfEnabled(
                  BackupAdapter.class,
                  "Queue size %d, active count %d, new work pending %b",
                  getQueue().size(),
                  getActiveCount(),
                  newWorkPending);

      // Every finished task has already left pendingTasks, so an empty list means no other work.
      // If a subtask is still queued, the pool stays up.
      if (getQueue().isEmpty() && pendingTasks.isEmpty() && !newWorkPending) {
         DebugLogger.logDebugIfEnabled(this, "Shutting down");
         shutdown();
      }
   }

   @Override
   public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
      if (r instanceof RecordingBackupWorker) {
         DebugLogger
               .logDebugIfEnabled(
                     BackupAdapter.class,
                     "%d submitted after sync was canceled",
                     ((RecordingBackupWorker) r).getRecordingLocalId());
      }
   }
}
