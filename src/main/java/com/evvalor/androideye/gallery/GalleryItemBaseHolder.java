package com.evvalor.androideye.gallery;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.views.AspectRatioFrameLayout;
import com.evvalor.androideye.views.CloudProgressView;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;

/**
 * A gallery card: a thumbnail of a set aspect ratio, with a toolbar below holding the title, the
 * time and the item's menu. Badges (analysis, cloud progress, rank) and the checked overlay are
 * optional in the layout.
 */
public class GalleryItemBaseHolder extends RecyclerView.ViewHolder {
	public final ImageView thumbnail;
	public final Toolbar toolbar;
	public final View analysisBadge;
	public final CloudProgressView cloudProgress;
	public final ImageView positionBadge;
	private final AspectRatioFrameLayout frame;
	private final View checkedOverlay;
	private final View loadingView;

	public GalleryItemBaseHolder(View itemView) {
		super(itemView);
		thumbnail = ViewUtils2.findRequiredChild(itemView, R.id.thumbnail);
		toolbar = ViewUtils2.findRequiredChild(itemView, R.id.toolbar);
		analysisBadge = ViewUtils2.findChildView(itemView, R.id.analysisBadge);
		cloudProgress = ViewUtils2.findChildView(itemView, R.id.cloudProgress);
		positionBadge = ViewUtils2.findChildView(itemView, R.id.positionBadge);
		frame = ViewUtils2.findChildView(itemView, R.id.thumbnailFrame);
		checkedOverlay = ViewUtils2.findChildView(itemView, R.id.checkedOverlay);
		loadingView = ViewUtils2.findChildView(itemView, R.id.loading);
	}

	public Context getContext() {
		return itemView.getContext();
	}

	public void setTitle(CharSequence title) {
		toolbar.setTitle(title);
	}

	/**
	 * Shows the time as "5 minutes ago", "Yesterday", or a date for older items; a time of 0 or
	 * less shows nothing.
	 */
	public void setSubtitleTime(long timestampMillis) {
		toolbar.setSubtitle(timestampMillis > 0
			? DateUtils.getRelativeTimeSpanString(timestampMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
			: null);
	}

	/**
	 * Percent done of the item's transfer; null hides the progress badge.
	 */
	public void setProgress(Integer percent) {
		if (cloudProgress != null) {
			cloudProgress.setProgress(percent);
		}
	}

	/**
	 * Progress as a fraction from 0 to 1.
	 */
	public void setProgressFraction(Float fraction) {
		setProgress(fraction == null ? null : Math.round(fraction * 100));
	}

	public void setChecked(boolean checked) {
		itemView.setActivated(checked);
		ViewUtils2.setViewVisibility(checkedOverlay, checked ? View.VISIBLE : View.GONE);
	}

	public boolean isChecked() {
		return itemView.isActivated();
	}

	public void setAspectRatio(float width, float height) {
		if (frame != null) {
			frame.setAspectRatio(width, height);
		}
	}

	/**
	 * The item is not loaded yet: a spinner instead of the thumbnail and toolbar.
	 */
	public void showLoading() {
		ViewUtils2.setViewVisibility(loadingView, View.VISIBLE);
		thumbnail.setVisibility(View.INVISIBLE);
		toolbar.setVisibility(View.INVISIBLE);
	}

	public void showContent() {
		ViewUtils2.setViewVisibility(loadingView, View.GONE);
		thumbnail.setVisibility(View.VISIBLE);
		toolbar.setVisibility(View.VISIBLE);
	}
}
