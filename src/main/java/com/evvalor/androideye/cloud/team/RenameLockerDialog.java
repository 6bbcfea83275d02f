/*
 * Rename dialog for a Locker, using the generic RenameDialog with the Locker's current name as
 * both the starting text and the hint. The new name is passed on only when the parent fragment is
 * a LockerSettingsFragment. Under any other parent it is dropped.
 */
package com.evvalor.androideye.cloud.team;

import android.os.Bundle;

import com.evvalor.androideye.dialogs.RenameDialog;
import com.evvalor.utilities.BundleUtils;

/**
 * Presents a dialog for renaming a Locker.
 */
public class RenameLockerDialog extends RenameDialog
{
   public static RenameLockerDialog newInstance(Locker locker)
   {
      RenameLockerDialog renameTeamDialog = new RenameLockerDialog();
      Bundle args = BundleUtils.bundleOf("com.evvalor.androideye.extra.LOCKER", locker);
      renameTeamDialog.setArguments(args);
      return renameTeamDialog;
   }

   @Override
   protected String getOriginalName()
   {
      // A fresh Locker is passed as the default, so a missing argument yields that object's name
      // instead of a lookup on null.
      return BundleUtils.get(getArguments(), "com.evvalor.androideye.extra.LOCKER", new Locker()).name;
   }

   @Override
   protected String getHint()
   {
      return BundleUtils.get(getArguments(), "com.evvalor.androideye.extra.LOCKER", new Locker()).name;
   }

   @Override
   protected void saveName(String newName)
   {
      if (getParentFragment() instanceof LockerSettingsFragment)
      {
         ((LockerSettingsFragment) getParentFragment()).renameLocker(newName);
      }
   }
}
