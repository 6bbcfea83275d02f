/*
 * Asks whether to retry after saving a locker has failed, with the locker carried in the fragment
 * arguments. Retry passes the locker back to the parent LockerSettingsFragment's saveLocker.
 * Discard clears any logo or banner image URL that SyncLockerOnSubscribe marks as unsaved, then
 * hands the locker to the parent's persistLocker.
 */
package com.evvalor.androideye.cloud.team;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;

import com.google.common.base.j;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.FragmentUtils;
import com.evvalor.utilities.BundleUtils;

/**
 * A dialog fragment to handle user prompts to ask if they want to retry saving,
 * when saving a locker to the server fails.
 */
public class LockerSettingsFragment$RetrySyncDialog extends DialogFragment
   implements DialogInterface.OnClickListener
{
   public static LockerSettingsFragment$RetrySyncDialog newInstance(Locker locker)
   {
      // Stores the locker under the same key that getLocker reads.
      return FragmentUtils.withArguments(
         new LockerSettingsFragment$RetrySyncDialog(),
         BundleUtils.create("com.evvalor.androideye.extra.LOCKER", locker));
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      return new AlertDialog.Builder(getActivity())
         .setTitle(R.string.save_failed)
         .setMessage(R.string.photo_upload_failed_message)
         .setPositiveButton(R.string.retry, this)
         .setNegativeButton(R.string.discard, this)
         .create();
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      // Both buttons use this fragment as their listener, so the button id picks the branch; any
      // other value does nothing.
      if (which == DialogInterface.BUTTON_POSITIVE)
      {
         ((LockerSettingsFragment) getParentFragment()).saveLocker(getLocker());
      }
      else if (which == DialogInterface.BUTTON_NEGATIVE)
      {
         // discard unsaved images, if necessary.

         Locker locker = getLocker();
         // Each image is checked on its own, so a saved logo keeps its URL even when the banner
         // URL is cleared.
         if (SyncLockerOnSubscribe.isUnsavedImage(locker.logoImageUrl))
         {
            locker.logoImageUrl = null;
         }
         if (SyncLockerOnSubscribe.isUnsavedImage(locker.bannerImageUrl))
         {
            locker.bannerImageUrl = null;
         }

         // When the parent is not a LockerSettingsFragment, the cleared locker is not persisted.
         if (getParentFragment() instanceof LockerSettingsFragment)
         {
            ((LockerSettingsFragment) getParentFragment()).persistLocker(locker);
         }
      }
   }

   private Locker getLocker()
   {
      return (Locker) j.a(BundleUtils.get(
         getArguments(),
         "com.evvalor.androideye.extra.LOCKER",
         (Parcelable) null));
   }
}
