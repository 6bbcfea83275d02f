/*
 * Shows a team's member roster in a swipe-to-refresh list and lets the user remove members. Owners
 * also see the remaining member seats in the action bar subtitle. Pull-to-refresh reloads the
 * locker from LockerRepository on an IO thread and, for owners, refreshes account info; both
 * results come back on the main thread. Removal starts from RemoveMemberDialog, which calls
 * removeMember on this parent fragment. A failed or cancelled removal puts the member back into
 * the adapter. The locker field is shared by every network call and is replaced after each
 * successful refresh.
 */
package com.evvalor.androideye.cloud.team;

import static com.evvalor.utilities.ViewUtils2.findChildView;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Preconditions;
import com.evvalor.androideye.ActivityBars;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.user.AccountInfo;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.views.RecyclerItemTouchHelper;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.Fragments;
import com.evvalor.utilities.MenuUtils;
import com.evvalor.utilities.ThemeUtils;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.widget.MultiSelectTouchListener;

import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.Callable;

public class TeamRosterFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
  MemberAdapter.ItemClickListener, MultiSelectTouchListener.SelectionListener<RecyclerView> {

  /**
   * The adapter lives on this view, and every adapter() call casts it back to MemberAdapter.
   */
  private RecyclerView recyclerView;
  private TextView emptyView;
  /**
   * Taken from the arguments and then replaced by each refreshed copy, so removals use the most
   * recently loaded lockerId and organizationId.
   */
  private Locker locker;
  /**
   * Every async call is added here so onDestroy can unsubscribe them together.
   */
  private final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
  private SwipeRefreshLayout refreshLayout;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = inflater.inflate(R.layout.explore_recycler, container, false);

    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    // Throws a NullPointerException with this message when no locker argument is supplied, so the
    // roster cannot open without a team.
    locker = Preconditions.checkNotNull(
      (Locker) BundleUtils.getParcelable(getArguments(), "com.evvalor.androideye.extra.LOCKER", (Parcelable) null),
      "Must supply a team to view roster");

    // Uses cached account info, so the seats subtitle may be stale until a refresh calls
    // loadAccountInfo.
    showSeatsAvailable(AccountSession.getInstance().getAccountInfo());

    recyclerView = findChildView(layout, R.id.recycler);
    // The adapter must be set here before any adapter() call below, because adapter() reads it
    // back from the view.
    recyclerView.setAdapter(new MemberAdapter(this, locker));
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setHasFixedSize(false);
    MultiSelectTouchListener touchListener =
      new MultiSelectTouchListener<>(new RecyclerItemTouchHelper(recyclerView), this);
    recyclerView.setOnTouchListener(touchListener);
    recyclerView.addOnScrollListener(new RecyclerItemTouchHelper.SelectionScrollListener(touchListener));
    recyclerView.setRecyclerListener(new RecyclerItemTouchHelper.ViewRecycleListener());

    ViewUtils2.setChildVisibility(layout, R.id.progress, View.GONE);

    emptyView = findChildView(layout, R.id.empty);
    emptyView.setText(R.string.roster_empty);
    emptyView.setCompoundDrawables(null, null, null, null);

    subscriptions.add(adapter().observeItems()
      .subscribe(collection -> updateEmptyState(collection)));

    refreshLayout = findChildView(layout, R.id.refreshLayout);
    refreshLayout.setOnRefreshListener(this);

    // After recreation the adapter restores its saved state and is not reseeded from the locker
    // argument. That keeps a refreshed or edited list instead of the original members.
    if (savedInstanceState != null) {
      adapter().restoreState(savedInstanceState.getBundle("adapterState"));
    } else {
      adapter().setItems(locker.getMembers());
    }

    setHasOptionsMenu(true);

    return layout;
  }

  private void updateEmptyState(Collection collection) {
    if (collection != null) {
      // With an item count of 1 the empty text is shown; with 2 or more it is hidden. A null
      // collection leaves the visibility unchanged.
      emptyView.setVisibility(adapter().getItemCount() < 2 ? View.VISIBLE : View.GONE);
    }
  }

  private void loadAccountInfo() {
    AccountInfo accountInfo = AccountSession.getInstance().getAccountInfo();
    // Only owners see seat counts, so no refresh is made for other members.
    if (AccountInfo.isOwner(accountInfo, locker)) {
      subscriptions.add(AccountSession.getInstance().refreshAccountInfo(getActivity())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(refreshed -> showSeatsAvailable(refreshed), e -> logRefreshError(e)));
    }
  }

  private static void logRefreshError(Throwable e) {
    DebugLogger.logDebugIfEnabled(TeamRosterFragment.class, "Failed refreshing");
  }

  private void showSeatsAvailable(final AccountInfo accountInfo) {
    if (AccountInfo.isOwner(accountInfo, locker)) {
      // The remaining count is narrowed to int only to choose the plural form, while the value
      // itself is the format argument. For example, a remaining count of 1 picks the singular form
      // in English.
      String subTitle =
        getResources().getQuantityString(R.plurals.roster_seats_available, Long.valueOf(
          accountInfo.memberSlots.getRemaining()).intValue(), accountInfo.memberSlots
          .getRemaining());
      // Locale.US only fixes how the two already-localised parts are joined.
      String subtitle = String.format(Locale.US, "%s %s", getString(R.string.roster), subTitle);
      ActivityBars.setSubtitle(getActivity(), subtitle);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    super.onCreateOptionsMenu(menu, menuInflater);

    adapter().createOptionsMenu(this, menu, menuInflater);
    // The adapter may add a tag filter item, which the roster drops; icons are then tinted to the
    // theme's primary text colour.
    menu.removeItem(R.id.filter_by_tag);
    MenuUtils.tintIcons(menu, ThemeUtils.getThemeInt(getActivity(), android.R.attr.textColorPrimary));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    subscriptions.clear();
  }

  private MemberAdapter adapter() {
    return (MemberAdapter) recyclerView.getAdapter();
  }

  @Override
  public void onRefresh() {
    subscriptions.add(rx.util.async.Async.fromCallable(() -> fetchLocker(), rx.schedulers.Schedulers.io())
      .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
      .subscribe(loaded -> onLockerLoaded(loaded), e -> onLockerError(e)));

    // Account info is refreshed alongside the locker, so the seats subtitle updates with the list.
    loadAccountInfo();
  }

  private Locker fetchLocker() throws java.io.IOException {
    return LockerRepository.getLocker(getActivity(), locker.lockerId);
  }

  private void onLockerLoaded(Locker locker) {
    this.locker = locker;
    adapter().setItems(this.locker.getMembers());
    refreshLayout.setRefreshing(false);
  }

  /**
   * Only the spinner stops; the current list and locker stay as they were.
   */
  private void onLockerError(Throwable throwable) {
    refreshLayout.setRefreshing(false);
  }

  public void removeMember(final Member profile, RemoveType from) {
    // The spinner shows until onMemberRemoved or onRemoveFailed clears it.
    refreshLayout.setRefreshing(true);
    Callable<Void> callable;
    // FROM_TEAM removes the member by the locker's id; FROM_ORG removes them by its
    // organizationId. Both use the member's techSmithId.
    if (from == RemoveType.FROM_TEAM) {
      callable = () -> removeFromTeam(profile);
    } else {
      callable = () -> removeFromOrg(profile);
    }
    subscriptions.add(rx.util.async.Async.fromCallable(callable, rx.schedulers.Schedulers.io())
      .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
      .subscribe(aVoid -> onMemberRemoved(profile, from, aVoid), throwable -> onRemoveFailed(profile, throwable)));
  }

  private Void removeFromTeam(Member profile) throws java.io.IOException {
    return LockerRepository.removeTeamMember(getActivity(), locker.lockerId, profile.techSmithId);
  }

  private Void removeFromOrg(Member profile) throws java.io.IOException {
    return LockerRepository.removeOrganizationMember(getActivity(), locker.organizationId, profile.techSmithId);
  }

  private void onMemberRemoved(Member profile, RemoveType from, Void aVoid) {
    DebugLogger
      .logDebugIfEnabled(TeamRosterFragment.class, "%s removed from team", profile.getShortName(getString(R.string
        .profile_default_name)));
    refreshLayout.setRefreshing(false);
    // The enum's name field is the analytics value, for example "Team" for FROM_TEAM.
    Analytics.track(Events.TeamEvent.MEMBER_REMOVED, "Removal", from.name);

    // Removing yourself from the team leaves nothing to show here
    if (TextUtils.equals(profile.techSmithId, RecordingStore.getCurrentUserTechSmithId())) {
      Activity activity = getActivity();
      // The fragment may already be detached when the result arrives, so a null activity is
      // skipped.
      if (activity != null) {
        activity.finish();
      }
    } else {
      // Another member's removal frees a seat, so the owner's seat count is reloaded.
      loadAccountInfo();
    }
  }

  private void onRemoveFailed(Member profile, Throwable throwable) {
    String shortName = profile.getShortName(getString(R.string.profile_default_name));
    DebugLogger.logErrorWithThrowable(TeamRosterFragment.class, throwable, "Failed removing %s", shortName);

    // A 403 response gets the owner-specific message; any other error shows a generic message
    // naming the member.
    if (UnexpectedStatusException.StatusCheck.hasStatus(throwable, HttpURLConnection.HTTP_FORBIDDEN)) {
      ToastUtils.showLongResource(getActivity(), R.string.team_roster_remove_owner);
    } else {
      ToastUtils.showLong(getActivity(), getString(R.string.team_roster_remove_error, shortName));
    }

    // The member is put back so the list again shows someone the server did not remove.
    adapter().addMember(profile);
    refreshLayout.setRefreshing(false);
  }

  /**
   * velocityY is ignored; a refresh is refused only while one is already showing.
   */
  public boolean allowRefresh(int velocityY) {
    return !refreshLayout.isRefreshing();
  }

  @Override
  public void onItemsSelected(MultiSelectTouchListener.SelectionSource<RecyclerView> source, int[] positions) {
    // Only the first selected position is used, and an empty selection opens nothing.
    if (positions.length > 0) {
      RemoveMemberDialog.newInstance(adapter().getMember(positions[0]))
        .show(getChildFragmentManager(), null);
    }
  }

  @Override
  public void onItemClick(View view, int position) {
    // Clicks on views with other ids do nothing.
    if (view.getId() == R.id.invite) {
      InviteShareDialogFragment.newInstance(locker)
        .show(getChildFragmentManager(), null);
    } else if (view.getId() == R.id.delete) {
      RemoveMemberDialog.newInstance(adapter().getMember(position))
        .show(getChildFragmentManager(), null);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Stored under the key that onCreateView reads back on recreation.
    outState.putBundle("adapterState", adapter().saveState());
  }

  /**
   * Chooses which server removal runs; name is the label sent with the removal analytics event.
   */
  private enum RemoveType {
    FROM_TEAM("Team"),
    FROM_ORG("Organization");

    public final String name;

    RemoveType(String name) {
      this.name = name;
    }
  }

  /**
   * Asks whether to remove a member from the team or the organization. It only acts when its
   * parent is a TeamRosterFragment, which holds when it is shown through that fragment's child
   * fragment manager.
   */
  public static class RemoveMemberDialog extends DialogFragment implements View.OnClickListener {
    public static RemoveMemberDialog newInstance(Member profile) {
      return Fragments.withArguments(new RemoveMemberDialog(),
        new BundleUtils.ArgsBuilder().put("MEMBER", profile).build());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // The member comes from the "MEMBER" argument set in newInstance; without it an exception is
      // thrown here.
      Preconditions.checkNotNull(getMember(), "Must supply a profile for delete");

      MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
        .customView(R.layout.roster_delete_dialog, false)
        .build();

      TextView text = findChildView(dialog.getCustomView(), R.id.removeText);
      text.setText(getString(R.string.team_roster_remove_body, getMember()
        .getShortName(getString(R.string.profile_default_name))));

      dialog.getCustomView().findViewById(R.id.deleteFromTeam).setOnClickListener(this);
      dialog.getCustomView().findViewById(R.id.deleteFromOrg).setOnClickListener(this);
      dialog.getCustomView().findViewById(R.id.nevermindButton).setOnClickListener(this);

      Member.loadImage(findChildView(dialog.getCustomView(), R.id.profilePicture), getMember());

      // Tapping outside cancels the dialog, which runs onCancel and puts the member back.
      dialog.setCanceledOnTouchOutside(true);
      dialog.getWindow().setWindowAnimations(R.style.Theme_CoachsEye_FallInDialog_Animations);

      return dialog;
    }

    private Member getMember() {
      return (Member) BundleUtils.getParcelable(getArguments(), "MEMBER", (Parcelable) null);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
      // Cancelling restores the member in the parent's list, the same as a failed removal.
      if (getParentFragment() instanceof TeamRosterFragment) {
        ((TeamRosterFragment) getParentFragment()).adapter().addMember(getMember());
      }
    }

    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.deleteFromTeam) {
        if (getParentFragment() instanceof TeamRosterFragment) {
          ((TeamRosterFragment) getParentFragment()).removeMember(getMember(), RemoveType.FROM_TEAM);
        }
        // dismiss does not call onCancel, so the member is not re-added after a removal has been
        // requested.
        dismiss();
      } else if (v.getId() == R.id.deleteFromOrg) {
        if (getParentFragment() instanceof TeamRosterFragment) {
          ((TeamRosterFragment) getParentFragment()).removeMember(getMember(), RemoveType.FROM_ORG);
        }
        dismiss();
      } else if (v.getId() == R.id.nevermindButton) {
        // cancel, unlike dismiss, runs onCancel, which puts the member back in the list.
        getDialog().cancel();
      }
    }
  }

}
