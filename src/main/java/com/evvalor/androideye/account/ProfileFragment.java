/*
 * Shows the signed-in account's profile header and account settings, and handles sign-in, profile
 * editing, pull-to-refresh and sign-out. Account info reaches updateAccount by three paths: the
 * session stream subscribed in onViewCreated, the session value read in onResume, and the
 * application's cached copy read right after it; each path stops the refresh spinner. Sign-out
 * covers the screen with a progress overlay, asks the application to log out and, on success,
 * clears the session and resets the views. The subscription set is cleared with the view and
 * unsubscribed for good when the fragment is destroyed.
 */
package com.evvalor.androideye.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.auth0.android.Auth0Exception;
import com.auth0.android.provider.VoidCallback;
import com.google.common.base.Objects;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.auth.SignInActivity;
import com.evvalor.androideye.cloud.user.AccountInfo;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.cloud.user.EditProfileFragment;
import com.evvalor.androideye.cloud.user.Profile;
import com.evvalor.androideye.cloud.user.ProfileViewHolder;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.widget.CardViewActionButton;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Shows the signed-in profile and account settings. The Profile callbacks onNext(Profile) and
 * onError(Throwable) only relabel the sign-out button.
 */
public class ProfileFragment extends Fragment implements Observer<Profile> {
  private SwipeRefreshLayout refreshLayout;
  private CardView networkSettingsCard;
  private ProfileViewHolder profileHeaderHolder;
  /**
   * Last account applied by updateAccount; null means signed out, which makes a header tap open
   * sign-in instead of profile editing.
   */
  private AccountInfo accountInfo;
  private CardViewActionButton logoutButton;
  /**
   * clear() in onDestroyView releases the stream while leaving the set usable for a recreated
   * view, whereas unsubscribe() in onDestroy makes the set reject any later additions.
   */
  private CompositeSubscription subscriptions = new CompositeSubscription();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.account_profile, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    refreshLayout = (SwipeRefreshLayout) ViewUtils2.findChildView(view, R.id.refreshLayout);
    refreshLayout.setOnRefreshListener(this::refreshAccount);

    View header = view.findViewById(R.id.profileHeader);
    profileHeaderHolder = new ProfileViewHolder(header);
    profileHeaderHolder.itemView.setOnClickListener(this::onHeaderClicked);

    // Restores the overlay so a sign-out still in progress across a configuration change keeps the
    // screen covered; without saved state the layout's own visibility is kept.
    if (savedInstanceState != null) {
      int visibility = savedInstanceState.getInt(PROGRESS_OVERLAY_VISIBILITY, View.GONE);
      ViewUtils2.setChildVisibility(getView(), R.id.progressOverlay, visibility);
    }

    networkSettingsCard = (CardView) ViewUtils2.findChildView(view, R.id.networkSettingsCard);

    logoutButton = (CardViewActionButton) ViewUtils2.findChildView(view, R.id.logoutButton);
    logoutButton.setVisibility(View.VISIBLE);
    ViewUtils2.setOnClickListener(logoutButton, this::signOut);

    CompoundButton switchWidget = (CompoundButton) ViewUtils2.findChildView(view, R.id.enableDataSwitch);
    // The switch is bound straight to the backup-over-mobile-data preference, so this fragment has
    // no change handler of its own.
    PreferenceKeys.AccountKeys.ACCOUNT_BACKUP_OVER_MOBILE_DATA.bindToButton(switchWidget);

    // onProfileError is handed to the session as the stream's error handler, where it stops the
    // spinner; errors that still reach this subscriber are only printed.
    subscriptions.add(AccountSession.getInstance()
      .observeAccountInfo(this::onProfileError, AndroidSchedulers.mainThread())
      .subscribe(this::updateAccount, ProfileFragment::printError));
  }

  private static void printError(Throwable error) {
    error.printStackTrace();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The session's current info is applied first and the cached copy second; since updateAccount
    // keeps whatever it was last given, the cached copy remains when the two differ, until the
    // stream emits again.
    updateAccount(AccountSession.getInstance().getAccountInfo());
    applyCachedAccount();
    AccountSession.getInstance().refresh(getActivity());
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the overlay's visibility, with GONE as the fallback, under the key that onViewCreated
    // reads back.
    outState.putInt(PROGRESS_OVERLAY_VISIBILITY, ViewUtils2.getChildVisibility(getView(), R.id.progressOverlay, View.GONE));
  }

  @Override
  public void onDestroyView() {
    subscriptions.clear();
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    subscriptions.unsubscribe();
  }

  private void updateAccount(AccountInfo account) {
    // Objects.equal treats two nulls as equal and otherwise uses equals, so a repeated emission of
    // the same account leaves the views untouched; the spinner is still stopped below either way.
    if (!Objects.equal(account, accountInfo)) {
      accountInfo = account;
      networkSettingsCard.setVisibility(account != null ? View.VISIBLE : View.GONE);
      profileHeaderHolder.itemView.setClickable(true);
    }
    if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
  }

  private void onProfileError(Throwable ignored) {
    if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
  }

  private void onHeaderClicked(View view) {
    if (accountInfo != null) {
      GenericFragmentActivity.start(getActivity(), EditProfileFragment.class, R.string.profile_edit_title);
    } else {
      startSignIn();
    }
  }

  private void applyCachedAccount() {
    updateAccount(AndroidEyeApplication.getInstance().getCachedAccountInfo());
  }

  private void setLoading(boolean loading) {
    // Called with false after sign-out, which hides the sign-out button and the overlay and
    // redraws the header; with true the button stays visible and a profile subscription relabels
    // it through onNext and onError.
    logoutButton.setVisibility(loading ? View.VISIBLE : View.GONE);
    ViewUtils2.setChildVisibility(getView(), R.id.progressOverlay, View.GONE);

    if (loading) {
      AccountSession.getInstance().observeProfile().subscribe(this);
    }

    profileHeaderHolder.refresh();
  }

  private void signOut(View view) {
    // The overlay is shown before removal begins. onSignedOut runs only on success; on failure
    // the overlay is hidden and a log entry is written.
    ViewUtils2.setChildVisibility(getView(), R.id.progressOverlay, View.VISIBLE);
    AndroidEyeApplication.getInstance().logout(
      getActivity(),
      "com.evvalor.androideye",
      new VoidCallback() {
        @Override
        public void onSuccess(Void result) {
          onSignedOut();
        }

        @Override
        public void onFailure(Auth0Exception error) {
          DebugLogger.logErrorWithThrowable(
            ProfileFragment.class,
            error,
            "Removing accounts from AccountManager failed");
          ViewUtils2.setChildVisibility(getView(), R.id.progressOverlay, View.GONE);
        }
      });
  }

  private void updateSignOutButton(Profile profile) {
    // Relabelling happens only while resumed, otherwise just a warning is logged; a null profile
    // or blank email gives the plain label, and any other email is inserted into the formatted
    // label.
    if (isResumed()) {
      if (profile == null || StringUtils.isBlank(profile.email)) {
        logoutButton.textView.setText(R.string.account_sign_out);
      } else {
        logoutButton.textView.setText(getString(R.string.account_sign_out_email_format, profile.email));
      }
    } else {
      DebugLogger.logWarning(this, "updateSignOutButton called while not resumed!");
    }
  }

  private void onSignedOut() {
    AccountSession.getInstance().clearSession();
    setLoading(false);
  }

  private void startSignIn() {
    Activity activity = getActivity();
    if (activity != null) {
      Intent intent = new Intent(activity, SignInActivity.class);
      // REORDER_TO_FRONT brings an existing SignInActivity in the task forward instead of stacking
      // a new one.
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      activity.startActivity(intent);
    }
  }

  /**
   * Triggered by the pull-to-refresh gesture; the spinner stays on until updateAccount or
   * onProfileError turns it off.
   */
  private void refreshAccount() {
    AccountSession.getInstance().refresh(getActivity());
  }

  @Override
  public void onCompleted() {
  }

  @Override
  public void onNext(Profile value) {
    updateSignOutButton(value);
  }

  @Override
  public void onError(Throwable exception) {
    updateSignOutButton(null);
  }

  /**
   * Bundle key for the overlay visibility written in onSaveInstanceState and read in
   * onViewCreated.
   */
  private static final String PROGRESS_OVERLAY_VISIBILITY = "com.evvalor.androideye.account.AccountProfileFragment.PROGRESS_OVERLAY_VISIBILITY";
}
