package com.evvalor.androideye.data;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.analytics.Events;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DialogTask;
import com.evvalor.utilities.ProgressDialogFragment;
import com.evvalor.utilities.ScreenFlagController;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.analytics.Analytics;

import java.util.Locale;

/**
 * Moves recordings to one target folder in the background, reporting progress as a percentage and
 * the outcome as a dialog or a toast.
 */
public class MoveRecordingsTask extends DialogTask
{
   private boolean failed = false;
   private int recordingCount = 0;
   private String targetFolder;
   private boolean cancelled = false;
   private ScreenFlagController progressTracker;

   @Override
   protected Object doInBackground(final Object[] params)
   {
      // params must be a real Recording[] array; an array of any other type fails this cast with
      // ClassCastException.
      return moveRecordings((Recording[])params);
   }

   @Override
   public void onPostExecute(final Object result)
   {
      showResult((Integer)result);
   }

   /**
    * Constructor
    *
    * @param activity         the FragmentActivity for which this task runs
    * @param progressDialog   the dialog representing the progress
    * @param threadName       the name for the task thread
    * @param targetFolder the folder to which all selected recordings should be moved
    */
   MoveRecordingsTask(FragmentActivity activity,
         ProgressDialogFragment progressDialog, String threadName, String targetFolder)
   {
      super(activity, progressDialog, threadName);
      this.targetFolder = targetFolder;
   }

   @Override
   public void onPreExecute()
   {
      super.onPreExecute();
      // Created here and read in showResult, so showResult relies on onPreExecute having run
      // first.
      progressTracker = new ScreenFlagController(
            getActivity(), ScreenFlagController.FLAG_LOCK_ORIENTATION);
   }

   /**
    * Perform the task of moving the selected recordings.
    *
    * @param recordings the recordings to be moved
    * @return the number of recordings actually moved
    */
   protected Integer moveRecordings(Recording... recordings)
   {
      // Set before the loop so the progress divisor is never zero when it is used; with no
      // recordings the loop never runs and 0 is returned.
      recordingCount = recordings.length;
      int moveCount = 0;
      for (Recording r : recordings)
      {
         // Checked only before each move, so a move already under way always finishes before the
         // loop stops.
         if (cancelled || isCancelled())
         {
            break; // task has been canceled
         }
         boolean moved = r.moveToFolder(getActivity(), targetFolder);
         if (!moved)
         {
            // Stops at the first failure; later recordings are not tried, and moveCount leaves out
            // the failed one.
            failed = true;
            break;
         }
         moveCount++;
         // Percent done, in integer division: with 3 recordings, after the second move this is 200
         // / 3 = 66.
         publishProgress(new Integer[] { (moveCount * 100) / recordingCount });
      }
      return moveCount;
   }

   /**
    * Show a dialog that reports the move result.
    *
    * @param moved number of recordings moved
    */
   public void showResult(Integer moved)
   {
      String status;
      // A failure is reported even if cancellation was also requested.
      if (failed)
      {
         status = "failed";
      }
      else if (cancelled)
      {
         status = "cancelled";
      }
      else
      {
         status = "succeeded";
      }

      Analytics.track(Events.Locker.SelectionMovedToFolder,
              "Recording Count",
              Integer.toString(recordingCount),
              "Status",
              status
      );

      if (failed)
      {
         // Move failed
         AlertDialog.Builder msgBox = new AlertDialog.Builder(getActivity());
         msgBox.setTitle(getActivity().getString(R.string.move_failure));
         // Locale.US keeps the counts formatted the same on every device locale.
         String message = String.format(Locale.US,
               getActivity().getString(R.string.moved_some_recordings), moved, recordingCount);
         msgBox.setMessage(message);
         msgBox.setPositiveButton(getActivity().getString(R.string.ok), null);
         msgBox.show();
      }
      else
      { // move succeeded or was cancelled
         ToastUtils.showShortFormatted(getActivity(),
               getActivity().getString(R.string.move_succeeded), moved);
      }
      progressTracker.reapplyFlags();
      super.onPostExecute(moved);
   }

   /**
    * Request that the move stop before the next recording.
    */
   public void cancelNotification()
   {
      cancelled = true;
   }
}
