/*
 * Confirms and then performs cancellation of the account's subscription. The dialog text combines
 * the subscription name with team or personal bullet points chosen from the session. The positive
 * button runs the cancellation on the IO scheduler and delivers the outcome on the main thread,
 * where success or failure is tracked and reported in a follow-up dialog.
 */
package com.evvalor.androideye.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.cloud.user.SubscriptionCanceller;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.analytics.Analytics;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

public class CancelSubscriptionDialog extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Team subscriptions get the team bullet text and all others the personal text; the result
    // fills the second format argument of the message.
    String bullets = getString(
      AccountSession.getInstance().isTeamSubscription()
        ? R.string.confirm_cancel_subscription_teams_bullets
        : R.string.confirm_cancel_subscription_personal_bullets);

    return new AlertDialog.Builder(getActivity())
      .setTitle(R.string.confirm_cancel_subscription_title)
      .setMessage(
        getString(R.string.confirm_cancel_subscription_message, AccountSession.getInstance().getSubscriptionName(), bullets))
      .setPositiveButton(R.string.confirm_cancel_subscription_positive, this::onConfirmCancel)
      .setNegativeButton(R.string.confirm_cancel_subscription_negative, null)
      .create();
  }

  private void onConfirmCancel(DialogInterface dialogInterface, int which) {
    // The activity is captured while the fragment is still attached, because the dialog is
    // dismissed and the fragment may detach before the background call returns; the callbacks use
    // this reference rather than getActivity().
    Activity activity = getActivity();
    if (activity == null) return;

    Async.fromCallable(() -> cancelSubscription(activity), Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(nothing -> showCancelSuccess(activity, nothing),
        error -> showCancelFailure(activity, error));
  }

  /**
   * Runs off the main thread; cancel() returns Void, so success carries no value and any thrown
   * exception becomes the observable's error.
   */
  private static Void cancelSubscription(Activity activity) throws NotAuthorizedException {
    return new SubscriptionCanceller(activity).cancel();
  }

  private static void showCancelSuccess(Activity activity, Void nothing) {
    // The event is tracked before the lifecycle check, so the outcome is recorded even when the
    // activity is finishing and no dialog can be shown.
    Analytics.track(Events.CancelSubscription.SUCCEEDED);
    if (activity.isFinishing() || activity.isDestroyed()) return;
    new MaterialDialog.Builder(activity)
      .title(R.string.cancel_subscription_succeeded_title)
      .content(R.string.cancel_subscription_succeeded_message)
      .positiveText(R.string.ok)
      .build().show();
  }

  private void showCancelFailure(Activity activity, Throwable error) {
    Analytics.track(Events.CancelSubscription.FAILED);
    DebugLogger.logErrorWithThrowable(this, error, "Failed to cancel subscription");
    if (activity.isFinishing() || activity.isDestroyed()) return;

    new MaterialDialog.Builder(activity)
      .title(R.string.cancel_subscription_failed_title)
      .content(R.string.cancel_subscription_failed_message)
      .positiveText(R.string.ok)
      .build().show();

  }
}
