package com.evvalor.androideye.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * The cloud badge of a gallery card: a progress bar while a transfer runs, the done icon once it
 * is complete, nothing when there is no transfer.
 */
public class CloudProgressView extends FrameLayout {
	private final ProgressBar progressBar;
	private final ImageView doneIcon;
	private Integer progress;

	public CloudProgressView(Context context) {
		this(context, null);
	}

	public CloudProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		doneIcon = new ImageView(context);
		addView(doneIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setProgress(null);
	}

	public void setDoneDrawable(int drawableRes) {
		doneIcon.setImageResource(drawableRes);
	}

	/**
	 * Percent done; null hides the badge.
	 */
	public void setProgress(Integer percent) {
		this.progress = percent;
		if (percent == null) {
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		boolean done = percent >= 100;
		doneIcon.setVisibility(done ? View.VISIBLE : View.GONE);
		progressBar.setVisibility(done ? View.GONE : View.VISIBLE);
		progressBar.setProgress(percent);
	}

	public Integer getProgress() {
		return progress;
	}
}
