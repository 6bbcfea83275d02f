/*
 * Overrides only measurement: the width spec passes through, and whenever the width is bounded,
 * the height spec is replaced by an exact height scaled from that width, so the children are
 * measured inside that box.
 */
package com.evvalor.androideye.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose height follows its width by a set ratio (1:1 until told otherwise).
 */
public class AspectRatioFrameLayout extends FrameLayout {
	private float widthRatio = 1f;
	private float heightRatio = 1f;

	public AspectRatioFrameLayout(Context context) {
		this(context, null);
	}

	public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio(float width, float height) {
		// Skips requestLayout when the ratio is unchanged.
		if (width != widthRatio || height != heightRatio) {
			widthRatio = width;
			heightRatio = height;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// A zero or negative widthRatio skips the override, avoiding a division by zero; e.g.
		// width 300 at 16:9 gives round(300 * 9 / 16) = round(168.75) = 169.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && widthRatio > 0) {
			int height = Math.round(width * heightRatio / widthRatio);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
