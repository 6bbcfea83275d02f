package com.evvalor.androideye.views;

import android.view.View;

/**
 * Shows either the content or a progress indicator in its place, with an optional fade.
 */
public class LoadingViewSwitcher {
	private static final long FADE_MILLIS = 200;

	private final View content;
	private final View progress;

	public LoadingViewSwitcher(View content, View progress) {
		this.content = content;
		this.progress = progress;
	}

	/**
	 * Shows the progress indicator (hiding the content) or the content (hiding the indicator).
	 */
	public void setProgressVisible(boolean visible, boolean animate) {
		show(progress, visible, animate);
		show(content, !visible, animate);
	}

	private static void show(View view, boolean visible, boolean animate) {
		if (view == null) {
			return;
		}
		view.animate().cancel();
		if (animate && visible && view.getVisibility() != View.VISIBLE) {
			view.setAlpha(0f);
			view.setVisibility(View.VISIBLE);
			view.animate().alpha(1f).setDuration(FADE_MILLIS);
		} else {
			view.setAlpha(1f);
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
