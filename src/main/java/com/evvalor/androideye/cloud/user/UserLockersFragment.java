/*
 * Receives loaded lockers, keeps only synced ones whose owner matches the current account info,
 * and hands them to a UserLockerAdapter. The adapter's long-click listener opens the delete-locker
 * dialog for the pressed locker. The title and subtitle are set again on each resume.
 */
package com.evvalor.androideye.cloud.user;

import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.ActivityBars;
import com.evvalor.androideye.cloud.team.DeleteLockerDialogFragment;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.gallery.LockerListFragment;
import com.evvalor.androideye.gallery.LockerOrdering;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;

import java.util.List;

/**
 * This fragment displays the synced lockers that the current user owns, so they can manage storage.
 */
public class UserLockersFragment extends LockerListFragment {

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader's data is cast unchecked to a locker list and handed to onLockersLoaded.
        onLockersLoaded(loader, (List<Locker>) data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the add button of the base list layout on this screen.
        ViewUtils2.findChildView(view, R.id.floating_plus_button).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityBars.setTitle(getActivity(), R.string.account_manage_storage);
        ActivityBars.setSubtitle(getActivity(), R.string.long_press_hint);
    }

    @Override
    public void onLockersLoaded(Loader<List<Locker>> loader, List<Locker> lockers) {
        // FluentIterable filters run when the result is traversed, so ownership is checked against
        // AccountSession's cached account info at that moment.
        this.lockerAdapter.setLockers(
            FluentIterable.from(lockers).filter(UserLockersFragment::isSyncedLocker).filter(this::isOwnedByCurrentUser));
    }

    private static boolean isSyncedLocker(Locker l) {
        return l.isSynced;
    }

    @Override
    protected LockerOrdering createAdapter() {
        UserLockerAdapter adapter = new UserLockerAdapter();
        adapter.setLongClickListener(this::showLockerMenu);
        return adapter;
    }

    private boolean showLockerMenu(Locker locker) {
        DeleteLockerDialogFragment.newInstance(locker).show(getFragmentManager(), null);
        // Returning true marks the long press as handled, so no regular click follows.
        return true;
    }

    private boolean isOwnedByCurrentUser(Locker l) {
        return AccountInfo.isOwner(AccountSession.getInstance().getAccountInfo(), l);
    }
}
