/*
 * Base for locker wizard steps that records when the user leaves a step without finishing it. The
 * stepFinished flag is read from saved state or the arguments, is saved again when the state is
 * saved, and is set by finishWizard. onDestroy tracks an exit event only while the flag is false.
 * The event uses the subclass's exit point and the entry point from the arguments.
 */
package com.evvalor.androideye.cloud.team;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evvalor.androideye.analytics.AnalyticsEvents;
import com.evvalor.androideye.cloud.user.AccountManager;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.utilities.BundleUtils;

import rx.g.b;

public abstract class LockerWizardFragment extends Fragment
{
   /**
    * If true, the user is done with this wizard step; otherwise leaving it is tracked as an exit.
    */
   protected boolean stepFinished;

   protected b subscriptions = new b();

   @Override
   public void onViewStateRestored(Bundle savedInstanceState)
   {
      super.onViewStateRestored(savedInstanceState);
      // Saved state takes priority, so a flag kept across recreation wins over the initial
      // argument; the default is false.
      stepFinished = BundleUtils.get(
         savedInstanceState != null ? savedInstanceState : getArguments(),
         "com.evvalor.androideye.cloud.team.LockerWizardFragment.EXTRA_WIZARD_STEP_FINISHED",
         false);
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      outState.putBoolean(
         "com.evvalor.androideye.cloud.team.LockerWizardFragment.EXTRA_WIZARD_STEP_FINISHED",
         stepFinished);
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();

      if (!stepFinished)
      {
         Analytics.track(
            AnalyticsEvents.LOCKER_WIZARD_EXITED,
            "Exit Point",
            getExitPoint(),
            "Source",
            getEntryPoint(),
            "Account Type",
            AccountManager.getInstance().getAccountInfo().type);
      }

      subscriptions.a();
   }

   protected void finishWizard()
   {
      // Set before finishing the activity so that the following onDestroy does not record an exit.
      stepFinished = true;

      Activity activity = getActivity();
      if (activity != null)
      {
         activity.finish();
      }
   }

   protected String getEntryPoint()
   {
      // Falls back to Add Team when the arguments carry no entry point.
      return BundleUtils.get(
         getArguments(),
         "com.evvalor.androideye.cloud.team.LockerWizardFragment.EXTRA_WIZARD_ENTRY_POINT",
         "Add Team"); // default entry point
   }

   protected abstract String getExitPoint();
}
