/*
 * Deletes the locker passed in the fragment arguments as soon as the task is created, by handing
 * LockerApi.delete to the subscription chain, which also calls finishTask. One callback tracks a
 * LOCKER_DELETED event with the account type and refreshes the account. Another logs the failure
 * and shows an error toast. The last opens a dialog that removes the locker's recordings from the
 * device, but only when the arguments ask for it.
 */
package com.evvalor.androideye.cloud.team;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.evvalor.androideye.analytics.AnalyticsEvents;
import com.evvalor.androideye.cloud.device.DeleteVideosFromDeviceProgressDialog;
import com.evvalor.androideye.cloud.locker.PersistentTask;
import com.evvalor.androideye.cloud.user.AccountManager;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.Logger;
import com.evvalor.utilities.BundleUtils;

import java.util.List;

import rx.f.j;
import rx.g.b;
import rx.h.a.a_2;

/** The task that deletes a locker on a background thread. */
public class DeleteLockerDialog$DeleteTask extends PersistentTask
{
   private final b subscriptions = new b();

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      Locker locker = getLocker();
      // With no locker in the arguments, no deletion is started.
      if (locker != null)
      {
         deleteLocker(locker);
      }
   }

   public void deleteLocker(Locker locker)
   {
      // Read before the delete is set up, so the device dialog gets the recordings stored under
      // this locker id at that moment.
      final List localRecordings =
         RecordingStore.getRecordings(locker.lockerId, null, null);

      subscriptions.a(a_2.a(
         () -> LockerApi.delete(getActivity(), locker),
         j.e())
         .a(rx.a.b.a.a())
         .c((rx.b.a) this::finishTask)
         .a(
            deletedLocker ->
            {
               Analytics.track(
                  AnalyticsEvents.LOCKER_DELETED,
                  "Account Type",
                  AccountManager.getInstance().getAccountInfo().type);
               AccountManager.getInstance().refresh(getContext());
            },
            e ->
            {
               Logger.error(this, e, "%s", getString(R.string.locker_delete_failed));
               ToastUtils.showError((Context) getActivity(), R.string.locker_delete_failed);
            },
            () ->
            {
               // The flag defaults to false, so recordings stay on the device unless the arguments
               // set it.
               if (isDeleteVideosOnDevice())
               {
                  DeleteVideosFromDeviceProgressDialog.newInstance(
                     localRecordings)
                     .show(getActivity().getSupportFragmentManager(), null);
               }
            }));
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      subscriptions.a();
   }

   private Locker getLocker()
   {
      // Returns null when the arguments carry no locker under this key, which onCreate treats as
      // nothing to delete.
      return (Locker) BundleUtils.get(
         getArguments(),
         "com.evvalor.androideye.extra.LOCKER",
         (Parcelable) null);
   }

   private boolean isDeleteVideosOnDevice()
   {
      return BundleUtils.get(
         getArguments(),
         DeleteLockerDialog.EXTRA_DELETE_VIDEOS_ON_DEVICE,
         false);
   }
}
