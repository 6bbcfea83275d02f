/*
 * Holds the views of a video detail item: a blurred poster behind a container that hosts a
 * fragment, plus view and like counters. bind first resets both counters to hidden and disabled,
 * then enables them according to the video's kind. The enabled state acts as a flag that
 * setStatsVisible reads, so a counter disabled by bind stays GONE whatever visibility is requested
 * later. showFragment and findFragment both use the videoView container id.
 */
package com.evvalor.androideye.remote;

import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.androideye.transform.BlurTransformation;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;

public class VideoItemViewHolder extends RecyclerView.ViewHolder {
	public final ImageView posterView;
	public final FrameLayout videoContainer;
	public final TextView likesText;
	public final TextView viewsText;
	public final View statsLayout;

	public VideoItemViewHolder(View rootView) {
		super(rootView);
		posterView = (ImageView) ViewUtils2.findRequiredChild(rootView, R.id.posterBackground);
		videoContainer = (FrameLayout) ViewUtils2.findRequiredChild(rootView, R.id.videoView);
		likesText = (TextView) ViewUtils2.findRequiredChild(rootView, R.id.likesText);
		viewsText = (TextView) ViewUtils2.findRequiredChild(rootView, R.id.viewsText);
		statsLayout = ViewUtils2.findRequiredChild(rootView, R.id.statsLayout);
	}

	private void loadPoster(VideoItem video) {
		// The video id becomes the poster's transition name so a shared-element transition can
		// match it. setTransitionName exists only from API 21, and is also gated by the
		// preference.
		if (PreferenceKeys.CritiqueKeys.ENABLE_TRANSITIONS.loadValue() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			posterView.setTransitionName(video.Id);
		}
		// Glide decodes the poster as a bitmap, blurs it and places it into posterView.
		Glide.with(posterView.getContext())
				.load(video.getImageUrl())
				.asBitmap()
				.transform(new BlurTransformation(posterView.getContext()))
				.into(posterView);
	}

	public void bind(VideoItem video) {
		// Counters are reset first because holders are recycled; otherwise the previous video's
		// counters could stay visible.
		viewsText.setVisibility(View.GONE);
		viewsText.setEnabled(false);
		likesText.setVisibility(View.GONE);
		likesText.setEnabled(false);
		// A null video leaves both counters hidden and loads no poster.
		if (video != null) {
			loadPoster(video);
			// Locker videos show neither counter, non-locker team videos show views only, and all
			// other videos show both.
			if (!video.IsLockerVideo) {
				setViews(video.ViewCount);
				viewsText.setVisibility(View.VISIBLE);
				viewsText.setEnabled(true);
				if (!video.isTeamVideo()) {
					setLikes(video.NumberOfLikes);
					likesText.setVisibility(View.VISIBLE);
					likesText.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Enabled with visible true gives VISIBLE; a disabled view gives GONE even when visible is
	 * true.
	 */
	private void setVisibleIfEnabled(View v, boolean visible) {
		v.setVisibility(v.isEnabled() && visible ? View.VISIBLE : View.GONE);
	}

	public void setStatsVisible(boolean visible) {
		setVisibleIfEnabled(likesText, visible);
		setVisibleIfEnabled(viewsText, visible);
	}

	public void setLikes(int likes) {
		likesText.setText(Integer.toString(likes));
	}

	public void setViews(int views) {
		viewsText.setText(Integer.toString(views));
	}

	public void showFragment(FragmentManager fragmentManager, Fragment fragment) {
		// replace removes whatever fragment is in videoView. commit is scheduled rather than run
		// at once, so findFragment may not see the new fragment immediately.
		fragmentManager.beginTransaction()
				.replace(R.id.videoView, fragment)
				.commit();
	}

	public Fragment findFragment(FragmentManager fragmentManager) {
		return fragmentManager.findFragmentById(R.id.videoView);
	}
}
