/*
 * View holder that shows a profile looked up by user id and, when tapped, opens that profile for a
 * signed-in user. setUserId stores the id and starts a load through ProfileManager with this
 * holder as the second argument, turning on the loading state. Both a and the constructor reset
 * the views to a placeholder through showEmptyState. bindProfile makes the item clickable only
 * while a profile is bound.
 */
package com.evvalor.androideye.cloud.user;

import android.content.Context;
import android.view.View;

import com.evvalor.androideye.MissionControl;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.StringUtils;

import rx.b_2;

public class ProfileViewHolder2 extends ProfileViewHolder3 implements View.OnClickListener, b_2<Profile>
{
    private ProfileManager loader;
    private String userId;

    public ProfileViewHolder2(View itemView)
    {
        super(itemView);
        this.loader = new ProfileManager();
        // The holder starts in the placeholder state with the suggestion dismissed, before any id
        // is set.
        dismissSuggestion();
        showEmptyState();
    }

    @Override
    protected void bindProfile(Profile profile)
    {
        super.bindProfile(profile);
        if (profile == null)
        {
            itemView.setOnClickListener(null);
            itemView.setClickable(false);
        }
        else
        {
            this.itemView.setOnClickListener(this);
            itemView.setClickable(true);
        }
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
        loadProfile();
    }

    public void loadProfile()
    {
        // A null id loads nothing and leaves the loading state unchanged.
        if (this.userId != null)
        {
            loader.loadProfileById(this.userId, this);
            setLoading(true);
        }
    }

    @Override
    public void a(Throwable ex)
    {
        super.onError(ex);
        showEmptyState();
    }

    @Override
    protected void showEmptyState()
    {
        titleView.setText(R.string.profile_posted_by);
        subtitleView.setText(R.string.profile_default_name);
        pictureView.setImageResource(R.drawable.profile_person);
        suggestionsView.setVisibility(View.INVISIBLE);
        setLoading(false);
    }

    @Override
    protected void bindSubtitle(Profile p)
    {
        // The subtitle is blanked for every profile, whatever the base class would show.
        subtitleView.setText("");
    }

    @Override
    public void onClick(View view)
    {
        // The profile is read from the loader, not from the bound one; a tap does nothing unless
        // its username is non-blank and an account session exists.
        Profile profile = this.loader.getProfile();

        if (profile != null && !StringUtils.isBlank(profile.username))
        {
            if (AccountSession.getInstance().getAccountInfo() != null)
            {
                Context c = this.getContext();
                MissionControl.showProfile(c, profile.techSmithId, profile.name);
            }
        }
    }
}
