package com.evvalor.androideye.cloud.user;

import android.view.View;

import com.evvalor.apps.coachseye.free.R;

import rx.Subscription;

/**
 * The account screen's header: the signed-in user's profile, or an invitation to sign in. While
 * its view is attached it follows the profile as it changes.
 */
public class ProfileViewHolder extends ProfileViewHolder3 {
    private Subscription profileUpdates;

    public ProfileViewHolder(View itemView) {
        super(itemView);
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                followProfile();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                stopFollowingProfile();
            }
        });
        refresh();
        // The view may be attached already, before the listener above.
        followProfile();
    }

    /**
     * Shows the signed-in user's profile (the cached one, then the one fetched); without a
     * sign-in, the invitation.
     */
    public void refresh() {
        if (AccountSession.getInstance().isSignedIn()) {
            setLoading(true);
            AccountSession.getInstance().getProfileManager().loadProfile(this);
        } else {
            bindProfile(null);
        }
    }

    private void followProfile() {
        stopFollowingProfile();
        // Also when signed out: a sign-in while the view is attached shows the user's profile.
        profileUpdates = AccountSession.getInstance().observeProfile().subscribe(this::onProfileLoaded, error -> { });
    }

    private void stopFollowingProfile() {
        if (profileUpdates != null) {
            profileUpdates.unsubscribe();
            profileUpdates = null;
        }
    }

    @Override
    protected void showEmptyState() {
        titleView.setText(AccountSession.getInstance().isSignedIn()
                ? R.string.profile_default_name : R.string.account_sign_in_title);
        subtitleView.setText(AccountSession.getInstance().isSignedIn()
                ? "" : getContext().getString(R.string.account_sign_in_message));
        pictureView.setImageResource(R.drawable.profile_person);
        if (suggestionsView != null) {
            suggestionsView.setVisibility(View.INVISIBLE);
        }
    }
}
