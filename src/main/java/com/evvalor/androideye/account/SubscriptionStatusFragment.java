/*
 * Shows the account's subscription status: the subscription name, an expiration line for
 * team-user, VIP and pro accounts, seat and storage usage rows, and a cancel button when the
 * session allows cancelling. updateStatus redraws all of it on every account-info emission
 * observed on the main thread and again on each resume. The cancel button opens
 * CancelSubscriptionDialog and the storage row's action opens MissionControl. The stream
 * subscription is tied to the view and released in onDestroyView.
 */
package com.evvalor.androideye.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.cloud.user.AccountInfo;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.cloud.user.ResolveCardViewHolder;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ThemeUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.Fragments;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class SubscriptionStatusFragment extends Fragment {

  private ResolveCardViewHolder seatsRow;
  private ResolveCardViewHolder storageRow;
  private Button cancelButton;
  private TextView headerView;
  private TextView statusView;
  private CompositeSubscription subscriptions = new CompositeSubscription();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.account_subscription_status, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    headerView = (TextView) ViewUtils2.findChildView(view, R.id.subscriptionHeader);
    statusView = (TextView) ViewUtils2.findChildView(view, R.id.subscriptionStatus);

    seatsRow = new ResolveCardViewHolder(ViewUtils2.findChildView(view, R.id.seatsContainer));
    storageRow = new ResolveCardViewHolder(ViewUtils2.findChildView(view, R.id.storageContainer));

    cancelButton = (Button) ViewUtils2.findChildView(view, R.id.cancelButton);
    cancelButton.setOnClickListener(this::onCancelClicked);

    subscriptions.add(AccountSession.getInstance()
      .observeAccountInfo(AndroidSchedulers.mainThread())
      .subscribe(this::updateStatus, SubscriptionStatusFragment::ignoreError));
  }

  private void onCancelClicked(View view) {
    showCancelDialog();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Redraws from the session's current info on resume, so the screen is up to date even without
    // a new emission.
    updateStatus(AccountSession.getInstance().getAccountInfo());
  }

  @Override
  public void onDestroyView() {
    // clear() rather than unsubscribe() leaves the set usable, so onViewCreated can add a new
    // subscription if the view is recreated.
    super.onDestroyView();
    // The subscription taken in onViewCreated is released with its view.
    subscriptions.clear();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // unsubscribe() is terminal for the set, which is why it waits until the fragment itself is
    // destroyed.
    subscriptions.unsubscribe();
  }

  private void updateStatus(AccountInfo account) {
    headerView.setText(AccountSession.getInstance().getSubscriptionName());

    // Team-user, VIP and pro accounts get the same expiration text, red when expired and the
    // theme's primary text colour otherwise; any other type, or a null account, gets empty status
    // text.
    if (isTeamUser(account)) {
      statusView.setText(account.getExpirationText(statusView.getContext()));
      statusView.setTextColor(getStatusColor(account.isExpired()));
    } else if (isVip(account) || isPro(account)) {
      statusView.setText(account.getExpirationText(statusView.getContext()));
      statusView.setTextColor(getStatusColor(account.isExpired()));
    } else {
      statusView.setText("");
    }

    View view = getView();

    if (account != null) {
      seatsRow.titleView.setText(R.string.roster);
      // When memberSlots is null, both the used count and the limit fall back to 1, so the row
      // reads one seat used of a one-seat limit.
      seatsRow.usedView.setText(Long.toString(account.memberSlots != null ? account.memberSlots.used : 1));
      seatsRow.limitView.setText(getString(R.string.account_team_roster_limit, account.memberSlots != null ? account.memberSlots.limit : 1));
      seatsRow.resolveAction.setVisibility(View.GONE);

      storageRow.titleView.setText(R.string.storage);
      // Storage shows the percent used as the main figure, and used GB against the GB limit as the
      // limit text.
      storageRow.usedView.setText(getString(R.string.percent, account.storage.getPercent()));
      storageRow.limitView.setText(getString(R.string.account_team_storage_limit, account.storage.getUsedGB(), account.storage.getLimitGB()));
      storageRow.resolveAction.textView.setText(R.string.account_manage_storage);
      storageRow.resolveAction.setOnClickListener(this::onManageStorageClicked);

      // The whole fragment view is hidden while there is no account and shown again once one
      // arrives; both branches tolerate a null view.
      if (view != null) view.setVisibility(View.VISIBLE);
    } else {
      if (view != null) view.setVisibility(View.GONE);
    }

    // Visibility follows the session on every redraw, so the button disappears as soon as
    // cancelling is no longer allowed.
    cancelButton.setVisibility(AccountSession.getInstance().canCancelSubscription() ? View.VISIBLE : View.GONE);
  }

  private void onManageStorageClicked(View view) {
    openMissionControl();
  }

  private boolean isTeamUser(AccountInfo accountInfo) {
    return accountInfo != null && TextUtils.equals(accountInfo.type, "team_user");
  }

  private boolean isVip(AccountInfo accountInfo) {
    return accountInfo != null && TextUtils.equals(accountInfo.type, "vip");
  }

  private boolean isPro(AccountInfo accountInfo) {
    return accountInfo != null && TextUtils.equals(accountInfo.type, "pro");
  }

  private void showCancelDialog() {
    CancelSubscriptionDialog dialog = new CancelSubscriptionDialog();
    Fragments.showFragment(getFragmentManager(), dialog, null);
  }

  private void openMissionControl() {
    FragmentActivity activity = getActivity();
    if (activity != null) MissionControl.show(activity);
  }

  /**
   * Red when expired; otherwise the theme's textColorPrimary attribute, so the normal state
   * follows the active theme.
   */
  private int getStatusColor(boolean expired) {
    return expired
      ? ContextCompat.getColor(getActivity(), R.color.red400)
      : ThemeUtils.getThemeInt(getActivity(), android.R.attr.textColorPrimary);
  }

  /**
   * Stream errors are dropped, leaving the last drawn status on screen.
   */
  private static void ignoreError(Throwable ignore) {
  }
}
