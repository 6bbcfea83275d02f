/*
 * Edits a locker's name through the shared AttributeFragment screen. The locker in the arguments
 * supplies both the hint and the starting value. A changed value is forwarded to renameLocker on
 * the parent fragment, but only when that parent is a LockerSettingsFragment.
 */
package com.evvalor.androideye.cloud.team;

import com.evvalor.androideye.edit.AttributeFragment;
import com.evvalor.utilities.BundleUtils;

/**
 * This screen shows the current name of a locker and lets the user update it.
 */
public class LockerNameFragment extends AttributeFragment {

  public static LockerNameFragment newInstance(Locker locker) {
    LockerNameFragment fragment = new LockerNameFragment();
    fragment.setArguments(BundleUtils.bundleOf("com.evvalor.androideye.extra.LOCKER", locker));
    return fragment;
  }

  @Override
  protected String getHint() {
    // When the arguments hold no locker, the fallback new Locker() is used, and the hint is that
    // object's name field.
    String hint = BundleUtils.get(getArguments(), "com.evvalor.androideye.extra.LOCKER", new Locker()).name;
    return hint;
  }

  @Override
  protected String getCurrentValue() {
    String lockerName = BundleUtils.get(getArguments(), "com.evvalor.androideye.extra.LOCKER", new Locker()).name;
    return lockerName;
  }

  @Override
  protected void onValueChanged(String s) {
    // With any other parent, or none, the new name is dropped and nothing else happens.
    if (getParentFragment() instanceof LockerSettingsFragment) {
      ((LockerSettingsFragment) getParentFragment()).renameLocker(s);
    }
  }
}
