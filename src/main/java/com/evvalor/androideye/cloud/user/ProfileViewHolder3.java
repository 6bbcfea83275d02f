/*
 * Binds a profile into a list row and also acts as an Observer of profiles, so it can be passed
 * straight to ProfileManager.loadProfile. Each onNext goes through onProfileLoaded to bindProfile,
 * which fills the title, subtitle, suggestion and picture. onError binds null, which hands off to
 * the subclass's showEmptyState. When no profile is cached, loadProfile sends onError first and
 * onNext later, once the fetch returns, so the row shows the empty state and then fills in.
 * Subclasses supply showEmptyState and may override the protected bind steps.
 */
package com.evvalor.androideye.cloud.user;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evvalor.androideye.transform.CircleTransformation;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.StringUtils;

import rx.Observer;

/**
 * View holder that shows a user's profile and observes profile updates.
 */
public abstract class ProfileViewHolder3 extends RecyclerView.ViewHolder implements Observer<Profile> {

    /**
     * Set only by dismissSuggestion and never reset, so a dismissed suggestion stays hidden for
     * the holder's lifetime even as later profiles arrive.
     */
    private boolean suggestionsDismissed = false;

    protected final TextView titleView;
    protected final TextView subtitleView;
    protected final TextView suggestionsView;

    protected final ImageView pictureView;
    protected final ProgressBar progressBar;

    public ProfileViewHolder3(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.title);
        subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        suggestionsView = (TextView) itemView.findViewById(R.id.suggestions);
        pictureView = (ImageView) itemView.findViewById(R.id.picture);
        progressBar = (ProgressBar) itemView.findViewById(R.id.refreshProgress);

        // Starts hidden so that bindSuggestion's INVISIBLE check fades in the first suggestion;
        // layouts without a suggestions view skip this.
        if (suggestionsView != null) {
            suggestionsView.setVisibility(View.INVISIBLE);
        }
    }

    protected Context getContext() {
        return this.itemView.getContext();
    }

    protected void bindProfile(Profile profile) {
        setLoading(true);

        if (profile == null) {
            // As a guard, if the value hasn't loaded yet, show an empty state.
            showEmptyState();
        } else {
            bindName(profile);
            bindSubtitle(profile);
            bindSuggestion(profile);
            bindPicture(profile);
        }

        setLoading(false);
    }

    protected abstract void showEmptyState();

    protected void bindName(Profile profile) {
        titleView.setText(ProfileManager.getDisplayName(profile,
                getContext().getString(R.string.profile_default_name)));
    }

    protected void bindSubtitle(Profile profile) {
        // Shows the completion percentage; for example, a profile with only a picture and a
        // username scores 0.25 + 0.20 = 0.45, shown as 45.
        subtitleView.setText(ProfileManager.getProgressText(getContext(), profile));
    }

    private void bindSuggestion(Profile profile) {
        if (!suggestionsDismissed && suggestionsView != null) {
            String suggestion = ProfileManager.getSuggestion(getContext(), profile);
            if (suggestion == null) {
                suggestionsView.setVisibility(View.INVISIBLE);
            } else {
                // Only a hidden view is refilled and faded in, starting after one second and
                // lasting half a second; if a suggestion is already showing, its text is left
                // unchanged even when the profile now calls for a different one.
                if (suggestionsView.getVisibility() == View.INVISIBLE) {
                    suggestionsView.setText(suggestion);
                    suggestionsView.setAlpha(0);
                    suggestionsView.setVisibility(View.VISIBLE);
                    suggestionsView.animate()
                            .alpha(1f)
                            .setStartDelay(1000)
                            .setDuration(500)
                            .start();
                }
            }
        }
    }

    protected void bindPicture(Profile profile) {
        if (!StringUtils.isBlank(profile.profilePictureUrl)) {
            Glide.with(getContext().getApplicationContext())
                    .load(profile.profilePictureUrl)
                    .placeholder(R.drawable.profile_person)
                    .transform(new CircleTransformation(getContext()))
                    .into(this.pictureView);
        } else {
            this.pictureView.setImageResource(R.drawable.profile_person);
        }
    }

    protected void setLoading(boolean isLoading) {
        this.progressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onNext(Profile profile) {
        onProfileLoaded(profile);
    }

    public void onProfileLoaded(Profile profile) {
        bindProfile(profile);
    }

    @Override
    public void onError(Throwable e) {
        bindProfile(null);
    }

    public void dismissSuggestion() {
        suggestionsDismissed = true;
        suggestionsView.setVisibility(View.INVISIBLE);
    }
}
