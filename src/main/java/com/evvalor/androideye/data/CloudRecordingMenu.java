/*
 * Builds and handles the menu for a recording held in the cloud locker. populateMenu inflates the
 * cloud menu, drops disabled items and attaches this controller as the click listener.
 * shouldShowItem decides, per item id, whether an entry is offered, and gates network actions on
 * both connectivity and sign-in. Taps on import, tagging and preview are handled here, and every
 * other item goes to RecordingMenuController.
 */
package com.evvalor.androideye.data;

import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.android.cloudsdk.common.Network;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.DebugSpannableString;
import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.share.ShareLauncher;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.MenuUtils;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.widget.playback.FullScreenVideoActivity;

public class CloudRecordingMenu extends RecordingMenuController
{
   public CloudRecordingMenu(FragmentActivity activity, LockerRecording container)
   {
      super(activity, container);
   }

   /**
    * Populates the menu with the cloud video options.
    *
    * @param menu the menu to populate
    */
   @Override
   public void populateMenu(Menu menu)
   {
      activity.getMenuInflater().inflate(R.menu.cloud_video, menu);
      DebugSpannableString.colorizeMenuItem(menu.findItem(R.id.debug_submenu));

      // Listeners are attached only after the disabled items are removed. Attaching them
      // recursively means items inside submenus, such as the debug one, also report to this
      // controller.
      removeDisabledItems(menu);
      MenuUtils.setClickListenerRecursive(menu, this);
   }

   @Override public boolean shouldShowItem(int id)
   {
      // Any id without a case here gets false.
      switch (id)
      {
         case R.id.analyze:
            return Network.isConnected(AndroidEyeApplication.getInstance()) &&
                   AccountSession.getInstance().isSignedIn();

         case R.id.offline:
         case R.id.preview:
         case R.id.share:
            return Network.isConnected(AndroidEyeApplication.getInstance()) &&
                   AccountSession.getInstance().isSignedIn();

         case R.id.remove_from_locker:
         case R.id.details:
            return true;

         // Tagging and renaming need only a signed-in account, not a live connection. Removing
         // from the locker and viewing details are always allowed.
         case R.id.add_tag:
         case R.id.rename:
            return AccountSession.getInstance().isSignedIn();

         default:
            return false;
      }
   }

   @Override
   public boolean onMenuItemClick(MenuItem item)
   {
      if (item.getItemId() == R.id.offline)
      {
         getLockerRecording().getVideoItem().importVideo(activity);
      }
      else if (item.getItemId() == R.id.add_tag)
      {
         MissionControl.showTagDialog(activity, new Recording[] { getLockerRecording().getRecording() });
      }
      else if (item.getItemId() == R.id.preview)
      {
         previewRecording();
      }
      else
      {
         super.onMenuItemClick(item);
      }
      return false; // Allow others to take this event.
   }

   @Override
   public void analyzeRecording()
   {
      // The menu was filtered when it was built, but the connection can drop before the tap.
      // Connectivity is therefore checked again, and the user sees a toast naming the recording
      // instead of an analysis attempt.
      if (!Network.isConnected(activity))
      {
         ToastUtils.showShort(activity, activity.getString(R.string.cloud_analyze_offline_warning, getLockerRecording().getRecording().getName()));
         return;
      }
      super.analyzeRecording();
   }

   @Override
   public void previewRecording()
   {
      Recording recording = getLockerRecording().getRecording();
      FullScreenVideoActivity.start(activity, recording.getUri(), true);
   }

   @Override
   protected void shareRecording()
   {
      // This repeats the connectivity check from analyzeRecording: when offline, the share
      // launcher is not started and a toast names the video.
      if (Network.isConnected(activity))
      {
         ShareLauncher.launch(activity, getLockerRecording().getVideoItem());
      }
      else
      {
         String videoName = getLockerRecording().getRecording().getName();
         ToastUtils.showShort(activity, activity.getString(R.string.cloud_share_offline_warning, videoName));
      }
   }

   @Override
   public LockerRecording getLockerRecording()
   {
      // The cast holds as long as getContainer returns the container passed to the constructor,
      // which is typed LockerRecording.
      return (LockerRecording) getContainer();
   }
}
