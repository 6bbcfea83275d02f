/*
 * Builds a dialog that shows share targets in a grid and sends a team invitation to the one the
 * user taps. Building the dialog fills the adapter and creates the Facebook callback manager. Each
 * resume refreshes the account and rewrites the title, adding a remaining-seat line when the
 * account's shared storage id equals the locker's organization id. A Facebook target goes through
 * the Facebook share dialog, whose result returns via onActivityResult to FacebookShareCallback;
 * any other target gets a send intent started at once. In both cases a listening parent fragment
 * is told which component was chosen.
 */
package com.evvalor.androideye.cloud.team;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.analytics.MediumCategory;
import com.evvalor.androideye.cloud.user.AccountInfo;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.share.ShareTargetAdapter;
import com.evvalor.androideye.share.ShareUtils;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.analytics.Analytics;

/**
 * Lets the user choose how to share a team invitation, sending Facebook shares
 * through the Facebook share dialog and everything else through a send intent.
 */
public class InviteShareDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    public static InviteShareDialogFragment newInstance(Locker locker) {
        InviteShareDialogFragment fragment = new InviteShareDialogFragment();
        // The locker goes into the fragment arguments under the same key that getLocker reads, so
        // it is still there when the fragment is recreated.
        fragment.setArguments(BundleUtils.bundleOf("com.evvalor.androideye.extra.LOCKER", locker));
        return fragment;
    }

    /**
     * Allows for notification of the final choice
     */
    public interface OnShareTargetChosenListener {
        /**
         * Called right after a tap; for Facebook this is before the share has finished, so it
         * reports the choice, not a completed send.
         */
        void onShareTargetChosen(ComponentName componentName);
    }

    /**
     * Holds the account-refresh subscriptions added in each onResume; onDestroy clears them.
     */
    private final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    private ArrayAdapter<ActivityInfo> shareAdapter;
    /**
     * Created in onCreateDialog; onActivityResult forwards to it, and that is the only way
     * Facebook share results reach FacebookShareCallback.
     */
    private CallbackManager callbackManager;

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = getActivity();
        shareAdapter = new ShareTargetAdapter(ctx);
        // The targets are loaded once, when the dialog is built; they are not reloaded on resume.
        shareAdapter.addAll(ShareUtils.getShareTargets(ctx));
        callbackManager = CallbackManager.Factory.create();

        GridView grid = new GridView(ctx);
        grid.setNumColumns(getResources().getInteger(R.integer.send_link_num_columns));
        grid.setAdapter(shareAdapter);
        grid.setOnItemClickListener(this);

        // The first title uses the cached account info; onResume replaces it once the refresh
        // returns.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(ctx)
            .title(buildTitle(AccountSession.getInstance().getAccountInfo()))
            .customView(grid,false);

        MaterialDialog dialog = builder.build();
        dialog.getWindow().setWindowAnimations(R.style.Theme_CoachsEye_SlideUpDialogAnimations);
        return dialog;
    }

    @Override public void onResume() {
        super.onResume();
        // Every resume adds another subscription. Results are observed on the main thread because
        // updateTitle touches the dialog, and a failed refresh is only logged, so the current
        // title stays.
        subscriptions.add(AccountSession.getInstance().refreshAccountInfo(getActivity())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::updateTitle, InviteShareDialogFragment::logRefreshError));
    }

    private void updateTitle(AccountInfo account) {
        // A refresh can complete when no dialog exists; in that case the title is not updated.
        if (getDialog() != null) {
            getDialog().setTitle(buildTitle(account));
        }
    }

    private static void logRefreshError(Throwable ex) {
        DebugLogger.logErrorWithThrowable(InviteShareDialogFragment.class, ex,
            "Failed refreshing account");
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Clearing unsubscribes any pending refresh, so a late result cannot reach a destroyed
        // fragment.
        subscriptions.clear();
    }

    private CharSequence buildTitle(AccountInfo account) {
        SpannableStringBuilder title = new SpannableStringBuilder(
            getString(R.string.team_invite_chooser_title));

        // TextUtils.equals treats two nulls as equal, so an account and a locker that both lack an
        // id also get the seat line.
        if (TextUtils.equals(account.sharedStorageId, getLocker().organizationId)) {
            // Show the remaining seats when the account's shared storage is the team's organization.
            title.append('\n');
            // The start is taken after the newline, so the caption span covers only the seat line
            // and not the title.
            int subtitleStartPosition = title.length();
            // getRemaining is a long, but a quantity must be an int, so it is narrowed for
            // choosing the plural form while the long is passed as the format argument. For
            // example, 3 remaining picks the form for 3 and prints 3.
            title.append(getResources().getQuantityString(R.plurals.roster_seats_available,
                Long.valueOf(account.memberSlots.getRemaining())
                    .intValue(),
                account.memberSlots.getRemaining()));

            TextAppearanceSpan span = new TextAppearanceSpan(getActivity(),
                androidx.appcompat.R.style.TextAppearance_AppCompat_Caption);

            // EXCLUSIVE_EXCLUSIVE keeps the caption style from spreading to text inserted at
            // either edge of the seat line.
            title.setSpan(span, subtitleStartPosition, title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return title;
    }

    @Override public void onItemClick(
        AdapterView<?> parent,
        View view,
        int position,
        long id) {
        Locker locker = getLocker();
        // Grid positions match adapter positions, so the tapped cell gives the target's
        // ActivityInfo directly.
        ActivityInfo info = shareAdapter.getItem(position);

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The explicit intent is built for both branches, because its component is also used for
        // analytics and for the listener.
        intent.setClassName(info.packageName, info.name);

        ShareUtils.ShareTargetType shareTarget = ShareUtils.getShareTargetType(getActivity(), info);
        // Facebook targets get link content through the SDK dialog, and the send extras below are
        // not used for them.
        if (shareTarget == ShareUtils.ShareTargetType.SHARE_TARGET_FACEBOOK) {
            ShareLinkContent shareContent = new ShareLinkContent.Builder()
                .setContentTitle(getString(R.string.team_invite_join, locker.name))
                .setImageUrl(Uri.parse(locker.logoImageUrl))
                .setContentUrl(Uri.parse(locker.inviteUrl))
                .setContentDescription(getString(R.string.team_invite_subject))
                .build();

            ShareDialog shareDialog = new ShareDialog(this);
            // The callback keeps the intent only for its component name in analytics. This branch
            // does not dismiss; the callback dismisses once the share ends.
            shareDialog.registerCallback(callbackManager, new FacebookShareCallback(intent));
            shareDialog.show(shareContent);
        } else {
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.team_invite_subject));
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.team_invite_body,
                locker.name, locker.inviteUrl));

            startActivity(intent);
            // The send is tracked as soon as the activity is started, because there is no result
            // to wait for on this path.
            Analytics.track(Events.TeamInvite.SENT,
                "Medium", intent.getComponent().flattenToString(),
                "Medium Category", MediumCategory.forComponent(intent.getComponent().flattenToString()));
            dismiss();
        }

        // Runs after both branches, so it runs even when the Facebook share is still open.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof OnShareTargetChosenListener) {
            OnShareTargetChosenListener listener = (OnShareTargetChosenListener) parentFragment;
            listener.onShareTargetChosen(intent.getComponent());
        }
    }

    private Locker getLocker() {
        // Returns null when the arguments hold no locker, for example when the fragment was not
        // made through newInstance.
        return (Locker) BundleUtils.getParcelable(getArguments(), "com.evvalor.androideye.extra.LOCKER",
            (Parcelable) null);
    }

    @Override public void onActivityResult(
        int requestCode,
        int resultCode,
        Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager must already exist here; it is set in onCreateDialog.
        callbackManager.onActivityResult(requestCode,resultCode, data);
    }


    /**
     * A non-static inner class, so it can dismiss the enclosing fragment.
     */
    private class FacebookShareCallback implements FacebookCallback<Sharer.Result> {

        private final Intent intent;

        private FacebookShareCallback(final Intent intent) {
            this.intent = intent;
        }

        @Override public void onSuccess(final Sharer.Result result) {
            // Only a successful Facebook share is tracked as sent; cancel and error just close the
            // dialog.
            Analytics.track(Events.TeamInvite.SENT,
                "Medium", intent.getComponent().flattenToString(),
                "Medium Category", MediumCategory.forComponent(intent.getComponent().flattenToString()));
            dismissSafely();
        }

        @Override public void onCancel() {
            dismissSafely();
        }

        @Override public void onError(final FacebookException error) {
            DebugLogger.logErrorWithThrowable(InviteShareDialogFragment.class, error,
                "Failed posting to facebook");
            dismissSafely();
        }

        /**
         * The share result can arrive when the fragment can no longer be dismissed; dismiss then
         * throws IllegalStateException, which is logged here instead of crashing.
         */
        private void dismissSafely() {
            try {
                InviteShareDialogFragment.this.dismiss();
            } catch (IllegalStateException error) {
                DebugLogger.logErrorWithThrowable(InviteShareDialogFragment.class, error,
                    "Tried dismissing after fragment disappeared");
            }
        }

    }
}
