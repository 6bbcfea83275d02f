/*
 * Builds a two-tab account screen, profile first and device registration second, by adding TabSpec
 * entries after the base onCreate runs; on each resume it titles the activity with the account
 * label and clears the subtitle.
 */
package com.evvalor.androideye.account;

import android.os.Bundle;

import com.evvalor.androideye.ActivityBars;
import com.evvalor.androideye.cloud.user.DeviceRegistrationFragment;
import com.evvalor.androideye.fragments.BaseTabsFragment;
import com.evvalor.apps.coachseye.free.R;

public class AccountTabsFragment extends BaseTabsFragment {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    tabs.add(new TabSpec(ProfileFragment.class, R.string.account_profile_tab));
    tabs.add(new TabSpec(DeviceRegistrationFragment.class, R.string.account_devices_tab));
  }

  @Override
  public void onResume() {
    super.onResume();
    ActivityBars.setTitle(getActivity(), R.string.drawer_account);
    ActivityBars.setSubtitle(getActivity(), null);
  }
}
