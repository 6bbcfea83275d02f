/*
 * Reuses the locker list to manage cloud storage. It hides the add button, titles the screen and
 * shows a long-press hint. It lists only lockers that are both synced and owned by the current
 * account. A long press on a locker opens PromptDeleteLockerDialog for it.
 */
package com.evvalor.androideye.cloud.user;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.ActivityHelper;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.cloud.team.PromptDeleteLockerDialog;
import com.evvalor.androideye.gallery.LockerItemListener;
import com.evvalor.androideye.gallery.LockerListFragment;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewFinder;

import java.util.List;

public class ManageStorageFragment extends LockerListFragment
{
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState); 
    ViewFinder.find(view, R.id.floating_plus_button).setVisibility(View.GONE);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    ActivityHelper.setTitle(getActivity(), R.string.account_manage_storage);
    ActivityHelper.showHint(getActivity(), R.string.long_press_hint);
  }

  @Override
  public void onLoadFinished(Loader<List<Locker>> loader, List<Locker> data)
  {
    // Both filters must pass, so an owned locker that is not yet synced is left out, as is a
    // synced locker owned by someone else.
    lockerAdapter.setLockers(FluentIterable.from(data)
        .filter(locker -> locker.isSynced)
        .filter(locker -> isOwnedLocker(locker)));
  }

  @Override
  protected LockerItemListener createItemListener()
  {
    LockerLongPressListener longPressListener = new LockerLongPressListener();
    longPressListener.setOnLongPress((locker) -> promptDeleteLocker(locker));
    return longPressListener;
  }

  private boolean promptDeleteLocker(Locker locker)
  {
    PromptDeleteLockerDialog.newInstance(locker).show(getFragmentManager(), null);
    // Returning true reports the long press as handled.
    return true;
  }
  
  
  private boolean isOwnedLocker(Locker locker)
  {
    // Ownership is judged against the account info current at each call, and that value is passed
    // to AccountInfo.isOwner even when it is null.
    return AccountInfo.isOwner(AccountManager.getInstance().getAccountInfo(), locker);
  }
}
